/*
 * Saves whatever the mutable form state currently holds, including null, into the form store.
 */
package app.portforward.ui

import androidx.compose.runtime.MutableState
import com.server.auditor.ssh.client.navigation.ui.compose.hosts.saveFormState
import form.FormStore

internal suspend fun saveCurrentForm(
    store: FormStore,
    formState: MutableState<Any?>,
) {
    return store.saveFormState(
        formState.value
    )
}
