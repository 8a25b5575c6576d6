/*
 * The new host editor, opened by "New host" in the new connection dialog: label, address, port,
 * username and password, and Save. An empty address is refused with a message on its field and
 * nothing is saved.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.hosts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.server.auditor.ssh.client.R

@Composable
fun NewHostDialog(
    visible: Boolean,
    onSave: (label: String, address: String, port: Int?, username: String, password: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The early return comes before the remember calls, so hiding the dialog drops their state.
    // Each time it opens, the fields start empty and the port starts at "22".
    if (!visible) return
    var label by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var port by remember { mutableStateOf("22") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Set only by Save with a blank address and cleared by the next edit of the address, so the
    // error stays until the user types there.
    var addressMissing by remember { mutableStateOf(false) }
    // Save does not hide the dialog, and neither does a blank address. Closing after a save is up
    // to the caller through visible.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.new_connection_create_host)) },
        text = {
            Column {
                OutlinedTextField(label, { label = it }, label = { Text(stringResource(R.string.new_host_label)) }, singleLine = true)
                // The error outline and message show only while addressMissing is true.
                OutlinedTextField(
                    address, { address = it; addressMissing = false },
                    label = { Text(stringResource(R.string.new_host_address)) },
                    isError = addressMissing,
                    supportingText = if (addressMissing) ({ Text(stringResource(R.string.new_host_address_missing)) }) else null,
                    singleLine = true,
                )
                // The number keyboard is only a hint and the text may hold anything. Save sends
                // port.trim().toIntOrNull(): " 2222 " gives 2222, while "" or "22a" gives null.
                OutlinedTextField(
                    port, { port = it }, label = { Text(stringResource(R.string.new_host_port)) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(username, { username = it }, label = { Text(stringResource(R.string.new_host_username)) }, singleLine = true)
                // The password is masked on screen and is the only value passed to onSave without
                // trimming.
                OutlinedTextField(
                    password, { password = it }, label = { Text(stringResource(R.string.new_host_password)) }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (address.isBlank()) addressMissing = true
                else onSave(label.trim(), address.trim(), port.trim().toIntOrNull(), username.trim(), password)
            }) { Text(stringResource(R.string.new_host_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
