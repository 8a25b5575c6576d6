/*
 * The records sent when the account password changes: one model per record kind, holding the
 * record's server id and its text fields, which the crypto session encrypts in place (@Encrypted)
 * under the new key. Hosts and groups carry their SSH config as a nested model.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import sync.crypto.Encrypted

abstract class EntityChangePasswordModel(val id: Long)

class SshKeyChangePasswordModel(
    id: Long,
    @Encrypted var label: String?,
    @Encrypted var privateKey: String?,
    @Encrypted var publicKey: String?,
    @Encrypted var passphrase: String?
) : EntityChangePasswordModel(id)

class SshCertificateChangePasswordModel(id: Long, @Encrypted var certificate: String?) :
    EntityChangePasswordModel(id)

class IdentityChangePasswordModel(
    id: Long,
    @Encrypted var label: String?,
    @Encrypted var username: String?,
    @Encrypted var password: String?
) : EntityChangePasswordModel(id)

class HostChangePasswordModel(id: Long, @Encrypted var label: String?, @Encrypted var address: String?) :
    EntityChangePasswordModel(id) {
    var sshConfig: SshConfig? = null

    class SshConfig(val id: Long, @Encrypted var charset: String?)
}

class GroupChangePasswordModel(id: Long, @Encrypted var label: String?) : EntityChangePasswordModel(id) {
    var sshConfig: SshConfig? = null

    class SshConfig(val id: Long, @Encrypted var charset: String?)
}

class RuleChangePasswordModel(
    id: Long,
    @Encrypted var label: String?,
    @Encrypted var host: String?,
    @Encrypted var boundAddress: String?
) : EntityChangePasswordModel(id)

class TagChangePasswordModel(id: Long, @Encrypted var label: String?) : EntityChangePasswordModel(id)

class SnippetChangePasswordModel(id: Long, @Encrypted var label: String?, @Encrypted var script: String?) :
    EntityChangePasswordModel(id)

class KnownHostChangePasswordModel(id: Long, @Encrypted var hostname: String?, @Encrypted var publicKey: String?) :
    EntityChangePasswordModel(id)

class ProxyChangePasswordModel(id: Long, @Encrypted var host: String?) : EntityChangePasswordModel(id)

class PackageChangePasswordModel(id: Long, @Encrypted var label: String?) : EntityChangePasswordModel(id)
