/*
 * Pairs a syncing flag and dot type with a list of in-app message models.
 */
package com.server.auditor.ssh.client.navigation

data class InAppMessageContainer(
    val isSyncing: Boolean,
    val dotType: String,
    val inAppMessages: List<InAppMessageModel>,
)
