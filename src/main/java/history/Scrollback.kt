/*
 * A transport session's scrollback holder. The emulator keeps the lines themselves; this object
 * is the session's handle on them for the screens that show history.
 */
package history

class Scrollback
