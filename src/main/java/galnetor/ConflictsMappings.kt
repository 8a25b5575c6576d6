/*
 * Converts vault entity models into the argument objects used to show and resolve conflicts, and
 * back again. toConflictsData turns forecast conflicts into entries with a title, subtitle and
 * icon; toSourceEntities reduces models to a class and local id; and loadEntities reloads them
 * from the database adapters by that class. buildRequest and buildOptions assemble a conflicts
 * request with fixed defaults around a chosen vault and action. Per-class plural titles and icons
 * are built once when the companion object is initialized.
 */
package galnetor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdSpecification
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import app.di.AppDatabaseAccess
import vaultconflicts.ConflictsOptions
import vaultconflicts.ConflictsRequest

internal class ConflictsMappings {

    companion object {
        /**
         * A throwaway instance exists only to call the private builders; both maps are built once
         * at companion initialization and shared by every caller.
         */
        private val conflictTitles: Map<Class<*>, Int?> = ConflictsMappings().buildTitles()

        fun getConflictTitles(): Map<Class<*>, Int?> = conflictTitles

        private val conflictIcons: Map<Class<*>, Int?> = ConflictsMappings().buildIcons()

        private val ruleTypes: List<Class<out SyncableModel?>> =
            listOf(RuleDBModel::class.java)

        fun getConflictIcons(): Map<Class<*>, Int?> = conflictIcons

        fun getRuleTypes(): List<Class<out SyncableModel?>> = ruleTypes

        fun toConflictsData(forecastConflicts: VaultEntitySets): Array<ConflictsArgData> {
            // asList yields a list of lists, which is flattened in order, so the output array
            // follows the order of the sets.
            val sourceModels = forecastConflicts.asList().flatten()
            return sourceModels.map {
                // Only keys, snippets, identities, rules and HostWithTagsModel are accepted; a
                // GroupDBModel, a SnippetPackageDBModel or a host that is not a HostWithTagsModel
                // throws here, even though toSourceEntities accepts them.
                when (it) {
                    is SshKeyDBModel -> toKeyData(it)
                    is SnippetDBModel -> toSnippetData(it)
                    is IdentityDBModel -> toIdentityData(it)
                    is RuleDBModel -> toRuleData(it)
                    is HostWithTagsModel -> toHostData(it)
                    else -> throw IllegalStateException("Can't add model to conflicts array")
                }
            }.toTypedArray()
        }

        /**
         * Records the runtime class rather than the matched branch type, so a subclass keeps its
         * own class; loadEntities compares classes with ==, so only the exact classes it lists can
         * be reloaded.
         */
        fun toSourceEntities(sourceModels: List<SyncableModel>): Array<SourceEntitiesArgData> {
            return sourceModels.map {
                when (it) {
                    is IdentityDBModel-> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    is HostDBModel-> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    is RuleDBModel-> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    is GroupDBModel-> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    is SnippetDBModel-> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    is SnippetPackageDBModel-> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    is SshKeyDBModel -> SourceEntitiesArgData(entityType = it.javaClass, localId = it.idInDatabase)
                    else -> throw IllegalStateException("Can't find model class to convert" + it.javaClass)
                }
            }.toTypedArray()
        }

        /**
         * The request constructor takes positional arguments, so their order must match
         * ConflictsRequest's parameters whenever either side changes.
         */
        fun buildRequest(selectedVaultKeyId: VaultKeyId, action: String): ConflictsRequest {
            val options = buildOptions(
                VaultKeyIdUtils.toSpecification(selectedVaultKeyId),
                action
            )
            return ConflictsRequest(
                selectedVaultKeyId,
                options.withDependencies,
                options.sourceVaultKeyIdSpecification,
                options.destinationVaultKeyId,
                options.credentialsSubmissionStrategy,
                options.isMigrateConnectivityRules,
                options.databaseOperation,
                options.isSkippedShowProgress
            )
        }

        /**
         * Only the source specification and the action vary; the destination is always the default
         * vault key id, dependencies are included, connectivity rules are not migrated and
         * credentials use no_credentials_sharing.
         */
        fun buildOptions(
            vaultKeyIdSpecification: VaultKeyIdSpecification,
            action: String
        ): ConflictsOptions {
            return ConflictsOptions(
                sourceVaultKeyIdSpecification = vaultKeyIdSpecification,
                isSkippedShowProgress = false,
                databaseOperation = action,
                isAutomaticallySkippableRequest = true,
                withDependencies = true,
                isMigrateConnectivityRules = false,
                destinationVaultKeyId = VaultKeyId.getDefault(),
                credentialsSubmissionStrategy = "no_credentials_sharing",
            )
        }

        private fun toHostData(model: HostWithTagsModel): ConflictsArgData {
            // The title must be non-null or !! throws; an empty title falls back to the address,
            // which then shows as both title and subtitle.
            val title = model.title!!.takeIf { it.isNotEmpty() }
            return ConflictsArgData(
                    entityType = model.javaClass,
                    title = title ?: model.address,
                    subtitle = model.address,
                    icon = R.drawable.ic_host_oval_active
            )
        }

        private fun toIdentityData(model: IdentityDBModel): ConflictsArgData {
            // ifEmpty replaces only an empty title, so a whitespace-only title is kept rather than
            // swapped for the username.
            val title = model.title.ifEmpty { model.username }
            return ConflictsArgData(
                entityType = model.javaClass,
                title = title,
                subtitle = model.username,
                icon = R.drawable.ic_identity_circle
            )
        }

        private fun toRuleData(model: RuleDBModel): ConflictsArgData {
            // The subtitle needs a database lookup of the rule's host, so building rule entries
            // reads the host adapter once per rule.
            val description = describeRule(model)
            val icon = ruleIcon(model)
            return ConflictsArgData(
                entityType = model.javaClass,
                title = model.label,
                subtitle = description,
                icon = icon
            )
        }

        private fun toSnippetData(model: SnippetDBModel): ConflictsArgData {
            // Same fallback as hosts: a non-null title is required, and an empty one gives way to
            // the expression, which then shows as both title and subtitle.
            val title = model.title!!.takeIf { it.isNotEmpty() }
            return ConflictsArgData(
                entityType = model.javaClass,
                title = title ?: model.expression,
                subtitle = model.expression,
                icon = R.drawable.ic_snippet_oval
            )
        }

        private fun toKeyData(model: SshKeyDBModel): ConflictsArgData {
            return ConflictsArgData(
                entityType = model.javaClass,
                title = model.label,
                subtitle = model.keyType,
                icon = R.drawable.ic_key_oval
            )
        }

        private fun describeRule(model: RuleDBModel): String {
            // A rule whose hostId finds no host still gets a description, with an empty host
            // label.
            val host = AppDatabaseAccess.getInstance().getHostDBAdapter().getItemByLocalId(model.hostId)
            // Prefer a non-blank host title, then the host address
            val hostLabel = host?.title?.takeIf { !it.isBlank() } ?: host?.address ?: ""
            return PFRulesDBAdapter.makeDescriptionString(
                model.type,
                model.localPort,
                model.host,
                model.remotePort,
                hostLabel
            )
        }

        private fun ruleIcon(model: RuleDBModel): Int? {
            // The type must match one of these strings exactly, case included; any other type gets
            // a null icon, unlike the class-level map, which gives every rule ic_l_rule.
            when (model.type) {
                "Local Rule" -> return R.drawable.ic_pf_local_rrect_active
                "Remote Rule" -> return R.drawable.ic_pf_remote_rrect_active
                "Dynamic Rule" -> return R.drawable.ic_pf_dynamic_rrect_active
            }
            return null
        }

        fun loadEntities(sourceEntitiesArgData: List<SourceEntitiesArgData>): List<SyncableModel> {
            val result: MutableList<SyncableModel> = ArrayList()
            for (sourceEntityArgData in sourceEntitiesArgData) {
                val loaded: SyncableModel?
                val entityType = sourceEntityArgData.entityType
                // Classes are matched exactly with ==; HostDBModel and HostWithTagsModel both load
                // through the host adapter, and any unlisted class throws IllegalStateException,
                // aborting the whole load.
                when {
                    entityType == IdentityDBModel::class.java -> loaded =
                        AppDatabaseAccess.getInstance().getIdentityDBAdapter().getItemByLocalId(sourceEntityArgData.localId)
                    (entityType == HostDBModel::class.java || entityType == HostWithTagsModel::class.java)-> loaded =
                        AppDatabaseAccess.getInstance().getHostDBAdapter().getItemByLocalId(sourceEntityArgData.localId)
                    entityType == RuleDBModel::class.java-> loaded =
                        AppDatabaseAccess.getInstance().getPfRulesDBAdapter().getItemByLocalId(sourceEntityArgData.localId)
                    entityType == GroupDBModel::class.java-> loaded =
                        AppDatabaseAccess.getInstance().getGroupDBAdapter().getItemByLocalId(sourceEntityArgData.localId)
                    entityType == SnippetDBModel::class.java-> loaded =
                        AppDatabaseAccess.getInstance().getSnippetDBAdapter().getItemByLocalId(sourceEntityArgData.localId)
                    entityType == SnippetPackageDBModel::class.java-> loaded =
                        AppDatabaseAccess.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(sourceEntityArgData.localId)
                    entityType == SshKeyDBModel::class.java-> loaded =
                        AppDatabaseAccess.getInstance().getSshKeyDBAdapter().getItemByLocalId(sourceEntityArgData.localId)

                    else -> throw IllegalStateException("Can't find model class name to convert" + sourceEntityArgData.entityType)
                }
                // Rows that no longer exist are dropped without error, so the result can be
                // shorter than the input and positions need not line up; three entries with one
                // deleted host give two models.
                if (loaded != null) {
                    result.add(loaded)
                }
            }
            return result
        }
    }

    /**
     * Both host classes share the hosts plural, so a lookup by either class gets the same title.
     */
    private fun buildTitles(): Map<Class<*>, Int?> {
        return mapOf(
            Pair(
                HostDBModel::class.java,
                R.plurals.conflicts_hosts_plurals
            ),
            Pair(
                SshKeyDBModel::class.java,
                R.plurals.conflicts_keys_plurals
            ),
            Pair(
                SnippetDBModel::class.java,
                R.plurals.conflicts_snippets_plurals
            ),
            Pair(
                HostWithTagsModel::class.java,
                R.plurals.conflicts_hosts_plurals
            ),
            Pair(
                RuleDBModel::class.java,
                R.plurals.conflicts_rules_plurals
            ),
            Pair(
                IdentityDBModel::class.java,
                R.plurals.conflicts_identities_plurals
            )
        )
    }

    /**
     * Rules get the single ic_l_rule icon here whatever their type, while per-entry icons come
     * from ruleIcon.
     */
    private fun buildIcons(): Map<Class<*>, Int?> {
        return mapOf(
            Pair(HostDBModel::class.java, R.drawable.ic_host_oval_active),
            Pair(SshKeyDBModel::class.java, R.drawable.ic_key_oval),
            Pair(SnippetDBModel::class.java, R.drawable.ic_snippet_oval),
            Pair(
                HostWithTagsModel::class.java,
                R.drawable.ic_host_oval_active
            ),
            Pair(RuleDBModel::class.java, R.drawable.ic_l_rule),
            Pair(
                IdentityDBModel::class.java,
                R.drawable.ic_identity_circle
            )
        )
    }
}
