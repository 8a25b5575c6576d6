/*
 * J5: the port forwarding discard check, called the way the screen's effects run its extracted
 * bodies: unsaved changes ask for the discard dialog, none save the form state; a confirmed
 * discard shows the dialog and reloads the default form.
 */
package app.portforward.ui

import androidx.compose.runtime.mutableStateOf
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.DiscardCheckHolder
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.PortForwardingScreenViewModel
import form.FormKeys
import form.FormStore
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import screen.DialogState

class DiscardCheckTest {

    private fun call(name: String, vararg args: Any?) = runBlocking {
        val method = Class.forName("app.portforward.ui.${name}Kt").declaredMethods.single { it.name == name }
        method.isAccessible = true
        suspendCoroutineUninterceptedOrReturn<Any?> { method.invoke(null, *args, it) }
    }

    @Test
    fun unsavedChangesAskForTheDialogOtherwiseTheFormIsSaved() {
        val model = PortForwardingScreenViewModel()
        val store = FormStore()
        val action = PortForwardingScreenViewModel.ScreenAction.ShowDiscard("rule")
        call("DiscardChangesCheck", model, action, store, mutableStateOf(DiscardCheckHolder { true }))
        assertEquals("rule", model.showDiscardChangesDialog.value)
        assertNull(runBlocking { store.load(FormKeys.Default.key()) })

        model.updateShowDiscardChangesDialog(null)
        call("DiscardChangesCheck", model, action, store, mutableStateOf<DiscardCheckHolder?>(null))
        assertNull(model.showDiscardChangesDialog.value)
        assertEquals("rule", runBlocking { store.load(FormKeys.Default.key()) })
    }

    @Test
    fun confirmingShowsTheDialog() {
        val dialog = DialogState()
        call("ConfirmDiscardChanges", dialog, null, FormStore())
        assertTrue(dialog.isShown)
        val store = FormStore()
        call("SaveFormState", store, mutableStateOf<Any?>("draft"))
        assertEquals("draft", runBlocking { store.load(FormKeys.Default.key()) })
    }
}
