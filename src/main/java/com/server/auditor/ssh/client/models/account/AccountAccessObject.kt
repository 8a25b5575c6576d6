/*
 * Something the account has access to, kept on the device, with the period of access when it is
 * limited.
 */
package com.server.auditor.ssh.client.models.account

import kotlinx.serialization.Serializable

@Serializable
data class AccountAccessObject(val title: String, val period: AccountSubscriptionPeriod?)

@Serializable
data class AccountSubscriptionPeriod(val start: String, val end: String)
