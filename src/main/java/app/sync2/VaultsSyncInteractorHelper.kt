/*
 * The steps around a vault sync: storage, analytics and error logging, the realtime client,
 * navigation, session-log settings, the enterprise plan, the team's pending action, the
 * hosts-and-groups state, the vaults and their placeholders; the vault graph use case and the
 * recent connections are built only when first used.
 */
package app.sync2

import app.logging.ErrorLogger
import app.recents.RecentConnectionsInteractor
import app.security.storage.EncryptedKeyValueStorage
import app.sync.EnterprisePlanStorage
import app.team.TeamPendingActionInteractor
import app.vaults.GalneTorUseCase
import app.vaults.InitMockedVaultsUseCase
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsState
import com.server.auditor.ssh.client.interactors.CentrifugeClientInteractor
import com.server.auditor.ssh.client.navigation.NavigationInteractor
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import kotlinx.serialization.json.Json
import repository.VaultsRepository

class VaultsSyncInteractorHelper(
    private val keyValueStorage: EncryptedKeyValueStorage,
    private val torsanoStorage: TermiusStorage,
    private val avoAnalytics: AvoAnalytics,
    private val errorLogger: ErrorLogger,
    private val centrifugeClientInteractor: CentrifugeClientInteractor,
    private val navigationInteractor: NavigationInteractor,
    private val sessionLogSettingsInteractor: SessionLogSettingsInteractor,
    private val enterprisePlanStorage: EnterprisePlanStorage,
    private val teamPendingActionInteractor: TeamPendingActionInteractor,
    private val hostGroupsState: HostGroupsState,
    private val vaultsRepository: VaultsRepository,
    private val initMockedVaultsUseCase: InitMockedVaultsUseCase,
    private val galneTorUseCase: Lazy<GalneTorUseCase>,
    private val recentConnectionsInteractor: Lazy<RecentConnectionsInteractor>,
    private val json: Json
)
