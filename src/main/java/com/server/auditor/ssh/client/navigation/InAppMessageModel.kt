/*
 * Describes one in-app message: its text, button, action, state flags and optional user
 * attributes.
 */
package com.server.auditor.ssh.client.navigation

data class InAppMessageModel(
    val id: Int,
    val forceToDoAction: Boolean,
    val isDismissible: Boolean,
    val isSeen: Boolean,
    val type: String?,
    val createdAt: String,
    val title: String,
    val body: String,
    val buttonName: String?,
    val action: String,
    val attributes: InAppMessageAttributes? = null
)
