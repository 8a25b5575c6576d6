/*
 * The error body of a refused SRP salt request.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.Serializable

@Serializable
data class SrpSaltBadRequestError(val detail: String)
