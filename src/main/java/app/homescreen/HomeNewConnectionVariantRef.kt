/*
 * Turns HomeScreenViewModel into a String callback that passes the chosen new-connection variant
 * straight to it.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

class HomeNewConnectionVariantRef(
    private val viewModel: HomeScreenViewModel,
) : (String) -> Unit {

    override fun invoke(variant: String) {
        viewModel.onNewConnectionVariantSelected(variant)
    }

}
