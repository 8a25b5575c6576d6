/*
 * The port forwarding screen, opened from the new connection dialog in a full-screen dialog: the
 * saved rules with Start on each (a failed start shows its message; a started one closes the
 * screen, its tab open), New rule, and a tap on a rule to edit it. The form takes the label, type,
 * the saved host it goes through, bind address, port from, destination host and port to (no
 * destination for Dynamic); Save refuses a missing host, port or destination with a message on its
 * field. Leaving the form runs the discard check: an edited form asks to discard its changes.
 */
package app.portforward.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.connection.PortForwardingType
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.DiscardCheckHolder
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.PortForwardingScreenViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.RuleForm
import kotlinx.coroutines.launch
import screen.DialogState
import theme.AppTheme

/**
 * Switches between the rule list and the form on one piece of state, form; both draw into the same
 * scrolling full-screen column.
 */
@Composable
fun PortForwardingScreen(onDismiss: () -> Unit) {
    // viewModel() ties the model to the nearest view model owner, so rules and messages outlive
    // recomposition.
    val model: PortForwardingScreenViewModel = viewModel()
    // The form being edited, or null while the rules are listed.
    var form by remember { mutableStateOf<RuleForm?>(null) }
    // Keyed on the model, the load runs when the screen enters composition and again only if the
    // model instance changes.
    LaunchedEffect(model) { model.load() }
    // usePlatformDefaultWidth = false lets the dialog take the full width; onDismiss closes the
    // whole screen, not just the form.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        val scroll = rememberScrollState()
        Column(Modifier.fillMaxSize().background(AppTheme.colors.background).padding(16.dp).verticalScroll(scroll)) {
            // Copied to a local so the null check smart-casts; a delegated var cannot be
            // smart-cast.
            val editing = form
            if (editing == null) {
                RuleList(model, onEdit = { form = it }, onDismiss)
            } else {
                // Closing the form sets form back to null, which shows the list again.
                RuleFormContent(model, editing, onClose = { form = null })
            }
        }
    }
}

/**
 * The title takes the remaining width, pushing the close button to the end.
 */
@Composable
private fun Header(title: String, onClose: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = AppTheme.colors.textColor, style = AppTheme.typography.title)
        TextButton(onClick = onClose) { Text("✕") }
    }
}

@Composable
private fun RuleList(model: PortForwardingScreenViewModel, onEdit: (RuleForm) -> Unit, onDismiss: () -> Unit) {
    val rules by model.rules.collectAsState()
    val startMessage by model.startMessage.collectAsState()
    Header(stringResource(R.string.new_connection_port_forwarding), onDismiss)
    // A start failure message is shown above the list while the model holds one.
    startMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    TextButton(onClick = { onEdit(RuleForm()) }) { Text(stringResource(R.string.port_forwarding_new_rule)) }
    rules.forEach { rule ->
        val description = model.describe(rule)
        Row(Modifier.fillMaxWidth().clickable { onEdit(RuleForm.of(rule)) }, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A missing or empty label falls back to the description, so such a rule shows the
                // description on both lines.
                val title = rule.label.orEmpty().ifEmpty { description }
                Text(title, color = AppTheme.colors.textColor, style = AppTheme.typography.body)
                Text(description, color = AppTheme.colors.textColor, style = AppTheme.typography.caption)
            }
            // onDismiss goes to the model, which decides whether the screen closes after the
            // start.
            TextButton(onClick = { model.start(rule, onDismiss) }) { Text(stringResource(R.string.port_forwarding_start)) }
        }
    }
}

@Composable
private fun RuleFormContent(model: PortForwardingScreenViewModel, initial: RuleForm, onClose: () -> Unit) {
    // Held as Any? for the form store; it always holds a RuleForm.
    val formState = remember(initial) { mutableStateOf<Any?>(initial) }
    val form = formState.value as RuleForm
    val update = { changed: RuleForm -> formState.value = changed }
    // Keyed on initial like the form state; errors change only when Save is pressed, so a
    // corrected field keeps its message until the next Save.
    var errors by remember(initial) { mutableStateOf(emptySet<RuleForm.Field>()) }
    // rememberUpdatedState keeps the latest holder, whose check compares the current form with the
    // one the form opened with.
    val discardCheck = rememberUpdatedState(DiscardCheckHolder { formState.value != initial })
    val discardValue by model.showDiscardChangesDialog.collectAsState()
    val discardDialog = remember { DialogState() }
    val keyboard = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    // The discard check asked for the dialog: it is shown, with the keyboard hidden.
    LaunchedEffect(discardValue) {
        // The effect reruns only when the value changes, so an equal request set again does
        // nothing; closeDialog resets it to null.
        if (discardValue != null) confirmDiscardChanges(discardDialog, keyboard, model.formStore)
    }
    // The check runs to its end before the value is read: when it asked for no dialog the form
    // closes at once, otherwise the dialog decides.
    val leave: () -> Unit = {
        scope.launch {
            val action = PortForwardingScreenViewModel.ScreenAction.ShowDiscard(formState.value)
            checkDiscardChanges(model, action, model.formStore, discardCheck)
            if (model.showDiscardChangesDialog.value == null) onClose()
        }
    }
    // Hides the dialog and clears the request, so the next leave starts from null.
    val closeDialog = {
        discardDialog.show(false)
        model.updateShowDiscardChangesDialog(null)
    }
    // System back takes the same path as the header's close button.
    BackHandler(onBack = leave)
    if (discardDialog.isShown) {
        // Discard closes the dialog and then the form without saving; Keep editing and a tap
        // outside only close the dialog.
        AlertDialog(
            onDismissRequest = closeDialog,
            title = { Text(stringResource(R.string.port_forwarding_discard_title)) },
            confirmButton = {
                TextButton(onClick = { closeDialog(); onClose() }) { Text(stringResource(R.string.port_forwarding_discard)) }
            },
            dismissButton = {
                TextButton(onClick = closeDialog) { Text(stringResource(R.string.port_forwarding_keep_editing)) }
            },
        )
    }
    val hosts by model.hosts.collectAsState()
    // An id of 0 marks a rule not yet saved.
    val title = if (initial.id == 0L) R.string.port_forwarding_new_rule else R.string.port_forwarding_edit_rule
    Header(stringResource(title), leave)
    Field(form.label, R.string.port_forwarding_label, null) { update(form.copy(label = it)) }
    // One radio choice per type, labelled with the enum name.
    PortForwardingType.entries.forEach { type ->
        Choice(type.name, form.type == type) { update(form.copy(type = type)) }
    }
    Text(stringResource(R.string.port_forwarding_host), color = AppTheme.colors.textColor)
    // A host without a title is listed by its address; the selection is matched by hostId.
    hosts.forEach { host ->
        Choice(host.title.ifEmpty { host.address }, form.hostId == host.hostId) { update(form.copy(hostId = host.hostId)) }
    }
    // The host pick is a radio list, not a text field, so its error is a separate line.
    if (RuleForm.Field.Host in errors) {
        Text(stringResource(R.string.port_forwarding_error_host), color = MaterialTheme.colorScheme.error)
    }
    Field(form.bindAddress, R.string.port_forwarding_bind_address, null) { update(form.copy(bindAddress = it)) }
    val portError = R.string.port_forwarding_error_port
    // takeIf yields the message only when this field is in the refused set; otherwise null leaves
    // the field unmarked.
    Field(form.portFrom, R.string.port_forwarding_port_from, portError.takeIf { RuleForm.Field.PortFrom in errors }) {
        update(form.copy(portFrom = it))
    }
    // Dynamic hides the destination and port to, but their values stay in the form and come back
    // when another type is picked.
    if (form.type != PortForwardingType.Dynamic) {
        val destinationError = R.string.port_forwarding_error_destination.takeIf { RuleForm.Field.Destination in errors }
        Field(form.destination, R.string.port_forwarding_destination, destinationError) {
            update(form.copy(destination = it))
        }
        Field(form.portTo, R.string.port_forwarding_port_to, portError.takeIf { RuleForm.Field.PortTo in errors }) {
            update(form.copy(portTo = it))
        }
    }
    // Save checks the current form first; on success save is called at once, and the form leaves
    // only after saveCurrentForm finishes in the scope.
    TextButton(onClick = {
        errors = model.errors(form)
        if (errors.isEmpty()) {
            model.save(form)
            scope.launch {
                saveCurrentForm(model.formStore, formState)
                onClose()
            }
        }
    }) { Text(stringResource(R.string.port_forwarding_save)) }
}

/** A text field; a refused one shows the message [error] says what it needs. */
@Composable
private fun Field(value: String, label: Int, error: Int?, onChange: (String) -> Unit) {
    // isError and supportingText follow error: null gives a plain field with no message.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(stringResource(label)) },
        isError = error != null,
        supportingText = error?.let { { Text(stringResource(it)) } },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Row and radio button share onClick, so a tap anywhere on the row selects the choice.
 */
@Composable
private fun Choice(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text, color = AppTheme.colors.textColor)
    }
}
