/*
 * Removes a port-forwarding rule only when the conflict resolution method is exactly "Remove". Any
 * other string leaves the rule untouched.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.RuleDBModel
import storage.ModelDeleter

class RuleConflictResolver(
    private val pfRule: RuleDBModel,
    private val pfConflictsResolveMethod: String,
) : LinkDetacher() {

    override fun execute() {
        if (pfConflictsResolveMethod == "Remove") {
            ModelDeleter.delete(pfRule)
        }
    }
}
