/*
 * Two one-off screen actions: closing the screen or starting authentication.
 */
package app.sessionlogs.model

internal sealed class ScreenAction {
    data object CloseScreen : ScreenAction()
    data object OpenAuthenticationFlow : ScreenAction()
}
