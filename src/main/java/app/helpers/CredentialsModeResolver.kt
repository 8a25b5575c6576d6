/*
 * Reads the credentials mode string from a group, a host record or a Host entry, and returns null
 * when the object passed in is null.
 */
package app.helpers

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.models.Host

class CredentialsModeResolver {

    private val groupDbAdapter: GroupDBAdapter = AppDatabaseAccess.getInstance().groupDBAdapter

    fun getCredentialsModeFromGroup(model: GroupDBModel?): String? {
        return model?.credentialsMode
    }

    fun getCredentialsModeFromHost(model: HostDBModel?): String? {
        return model?.credentialsMode
    }

    /**
     * For a Host entry the mode comes from its group, not from the host itself; the result is null
     * if the host or its group is null.
     */
    fun getCredentialsModeFromHostEntry(host: Host?): String? {
        return host?.group?.let(::getCredentialsModeFromGroup)
    }
}
