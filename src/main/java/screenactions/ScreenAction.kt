/*
 * What the grace-period screen's view model asks its screen to do: close, or open the billing page.
 */
package screenactions

sealed interface ScreenAction {
    data object Close : ScreenAction
    data class OpenBilling(val url: String) : ScreenAction
}
