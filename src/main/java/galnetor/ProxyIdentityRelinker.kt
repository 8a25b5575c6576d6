/*
 * Points a proxy at the registered copy of its identity, if there is one. If the proxy has no
 * identity, or the identity has no copy, execute returns without saving anything.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import storage.DbWriter

class ProxyIdentityRelinker(
    private val proxy: ProxyDBModel,
    private val copiesRegistry: CopiesRegistry,
) : LinkDetacher() {

    override fun execute() {
        val identityId = proxy.identityId ?: return
        val replacement = copiesRegistry
            .findCopy(identityId.toLong(), IdentityDBModel::class.java)
            ?: return

        // For example, identity 7 registered with copy 15 becomes 15 on the proxy, which is then
        // saved.
        proxy.identityId = replacement
        DbWriter.save(proxy)
    }
}
