/*
 * Saves a screen's form state under the default form key.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.hosts

import form.FormKeys
import form.FormStore

suspend fun FormStore.saveFormState(state: Any?) = save(FormKeys.Default.key(), state)
