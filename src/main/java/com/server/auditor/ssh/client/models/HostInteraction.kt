/*
 * The last time the user worked with a host, by the host's id on the server.
 */
package com.server.auditor.ssh.client.models

data class HostInteraction(val hostIdOnServer: Long, val interactedAt: String)
