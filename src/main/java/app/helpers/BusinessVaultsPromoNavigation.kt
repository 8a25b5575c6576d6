/*
 * Opens the business vaults promo by starting NavigationPopUpWhenLargeActivity from the given
 * context with the BusinessVaultsPromoFlow destination.
 */
package app.helpers

import android.content.Context
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity

abstract class BusinessVaultsPromoNavigation {
    companion object {

        fun openBusinessVaultsPromo(context: Context) {
            NavigationPopUpWhenLargeActivity.start(
                context,
                NavigationPopUpWhenLargeActivity.NavigationDestination.BusinessVaultsPromoFlow
            )
        }
    }
}
