/*
 * Runs the layout's stored deferredAction callback with nothing added before or after.
 */
package app.homescreen

internal fun TerminalTabIndicatorLayout.invokeDeferredAction() {
    deferredAction.invoke()
}
