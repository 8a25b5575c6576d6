/*
 * The enterprise plan the account belongs to, as kept on the device.
 */
package com.server.auditor.ssh.client.models

import kotlinx.serialization.Serializable

@Serializable
data class EnterprisePlanData(val id: Int, val name: String? = null)
