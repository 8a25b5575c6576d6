/*
 * Turns local records into their change-password models. A record the server does not hold yet
 * (no server id) gives null: it is uploaded later under the new key anyway.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.GroupChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.HostChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.IdentityChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.KnownHostChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.PackageChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ProxyChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.RuleChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SnippetChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SshCertificateChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SshKeyChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.TagChangePasswordModel

/**
 * Turns each local record kind into the model sent when the account password changes, through one
 * small converter class per kind. Every toApiModel goes through onServer, which hands the record's
 * server id to a builder and returns null when the record has none, so every result is nullable
 * and callers have to drop the nulls. Each converter copies the record's text fields, unchanged,
 * into the constructor parameters of the matching model. Hosts and groups have a second method for
 * their SSH config row.
 */
object ChangePasswordConverters {

    /**
     * Only an idOnServer above zero counts as a server id: 42 builds the model with id 42, while 0
     * or -1 give null. Because the function is inline, build runs in the caller's frame and
     * nothing else is stored.
     */
    private inline fun <M : SyncableModel, R> M.onServer(build: (Long) -> R): R? =
        if (idOnServer > 0) build(idOnServer) else null

    class SshKeyConverter {
        /**
         * All four text parameters are String?, so swapping two arguments still compiles and
         * silently sends the wrong value in that field.
         */
        fun toApiModel(m: SshKeyDBModel) =
            m.onServer { SshKeyChangePasswordModel(it, m.label, m.privateKey, m.publicKey, m.passphrase) }
    }

    class SshCertificateConverter {
        /**
         * The record's material is what goes into the model's certificate field.
         */
        fun toApiModel(m: SshCertificateDBModel) = m.onServer { SshCertificateChangePasswordModel(it, m.material) }
    }

    class IdentityConverter {
        fun toApiModel(m: IdentityDBModel) =
            m.onServer { IdentityChangePasswordModel(it, m.title, m.username, m.password) }
    }

    class HostConverter {
        fun toApiModel(m: HostDBModel) = m.onServer { HostChangePasswordModel(it, m.title, m.address) }
        /**
         * The nested SshConfig takes the config row's own server id, not the host's. It is
         * returned apart, and the host model's sshConfig stays null unless the caller sets it.
         */
        fun toSshConfigApiModel(m: SshRemoteConfigDBModel) = m.onServer { HostChangePasswordModel.SshConfig(it, m.charset) }
    }

    class GroupConverter {
        fun toApiModel(m: GroupDBModel) = m.onServer { GroupChangePasswordModel(it, m.title) }
        /**
         * Works like the host version: the config row's id, and a result the caller has to attach
         * to the group model itself.
         */
        fun toSshConfigApiModel(m: SshRemoteConfigDBModel) = m.onServer { GroupChangePasswordModel.SshConfig(it, m.charset) }
    }

    class RuleConverter {
        /**
         * Label, host and bound address go in that order, matching the model's three encrypted
         * fields.
         */
        fun toApiModel(m: RuleDBModel) = m.onServer { RuleChangePasswordModel(it, m.label, m.host, m.boundAddress) }
    }

    class TagConverter {
        fun toApiModel(m: TagDBModel) = m.onServer { TagChangePasswordModel(it, m.label) }
    }

    class SnippetConverter {
        /**
         * The snippet's expression fills the model's script field.
         */
        fun toApiModel(m: SnippetDBModel) = m.onServer { SnippetChangePasswordModel(it, m.title, m.expression) }
    }

    class KnownHostConverter {
        /**
         * Hostname first, then public key, as the model's constructor orders them.
         */
        fun toApiModel(m: KnownHostsDBModel) = m.onServer { KnownHostChangePasswordModel(it, m.hostname, m.publicKey) }
    }

    class ProxyConverter {
        fun toApiModel(m: ProxyDBModel) = m.onServer { ProxyChangePasswordModel(it, m.host) }
    }

    class PackageConverter {
        /**
         * A snippet package sends only its label.
         */
        fun toApiModel(m: SnippetPackageDBModel) = m.onServer { PackageChangePasswordModel(it, m.label) }
    }
}
