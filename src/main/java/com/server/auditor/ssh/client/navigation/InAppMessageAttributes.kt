/*
 * Groups a numeric id with a username and full name, attachable to an in-app message.
 */
package com.server.auditor.ssh.client.navigation

data class InAppMessageAttributes(
    val id: Int,
    val username: String,
    val userFullName: String,
)
