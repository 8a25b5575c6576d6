/*
 * The app settings kept on the sync server, as named values.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AppSettings(val settings: Map<String, String> = emptyMap())
