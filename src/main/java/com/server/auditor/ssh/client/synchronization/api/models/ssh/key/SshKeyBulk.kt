/*
 * An SSH key as the bulk upload names it: by its local id and, once on the server, its remote id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key

data class SshKeyBulk(val localId: Long? = null, val remoteId: Long? = null)
