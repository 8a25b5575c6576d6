/*
 * A proxy as the bulk upload names it, with its identity: a String "kind/localId" for an identity
 * not yet on the server, a Number for the identity's remote id, or null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy

data class ProxyBulk(val identityId: Any? = null)
