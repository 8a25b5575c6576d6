/*
 * Tells whether a gesture made a selection or a paste anchor.
 */
package app.clipboard;

enum ClipboardAction {
    copy,
    paste
}
