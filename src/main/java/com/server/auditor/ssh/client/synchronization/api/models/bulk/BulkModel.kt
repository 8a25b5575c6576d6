/*
 * The body of a full bulk upload; the server answers with the full data it then holds.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import kotlinx.serialization.Serializable

@Serializable
class BulkModel
