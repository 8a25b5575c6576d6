/*
 * An identity as the bulk upload names it, with the key it uses: a String "kind/localId" for a key
 * not yet on the server, a Number for the key's remote id, or null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity

data class IdentityBulk(val sshKeyId: Any? = null, val localId: Long? = null, val remoteId: Long? = null)
