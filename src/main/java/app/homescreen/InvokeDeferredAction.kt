/*
 * Runs the layout's stored deferredAction callback with nothing added before or after.
 */
package app.homescreen

private fun TerminalTabIndicatorLayout.invokeDeferredAction() {
    deferredAction.invoke()
}
