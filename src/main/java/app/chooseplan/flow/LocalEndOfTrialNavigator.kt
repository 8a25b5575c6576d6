/*
 * Wraps a composition local so composables can read EndOfTrialPaymentActions supplied higher in
 * the tree, failing loudly instead of yielding null.
 */
package app.chooseplan.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import com.server.auditor.ssh.client.ui.chooseplan.data.EndOfTrialPaymentActions

object LocalEndOfTrialNavigator {
    private val localNavigator: ProvidableCompositionLocal<EndOfTrialPaymentActions?> =
        compositionLocalOf { null }

    /**
     * Reading without an enclosing provider reaches the null default and throws
     * IllegalStateException.
     */
    val current: EndOfTrialPaymentActions
        @Composable
        get() = localNavigator.current
            ?: throw IllegalStateException("No EndOfTrialNavigator has been provided")

    /**
     * Use inside CompositionLocalProvider, where compositionLocalOf recomposes readers when the
     * provided instance changes.
     */
    infix fun provides(bus: EndOfTrialPaymentActions): ProvidedValue<EndOfTrialPaymentActions?> =
        localNavigator provides bus
}
