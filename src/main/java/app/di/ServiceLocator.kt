/*
 * Builds and holds the app's shared services as one process-wide object, wiring repositories,
 * interactors and API clients to storage singletons, database adapters, JSON configurations and
 * coroutine dispatchers. Almost every member is a lazy property, so nothing is built until first
 * read, and reading one member builds its whole dependency chain in the order its initializer
 * references them, whatever the declaration order. Network-facing components receive one of two
 * SyncRestApiClientFactory instances that differ only in JSON configuration, plus the
 * single-thread ioDispatcher. Members declared with LazyThreadSafetyMode.NONE initialize without
 * locking, while the default lazy ones synchronize so only one instance is created. Only appScope
 * and dbVersionProvider are created eagerly, when the object itself is first touched.
 */
package app.di

import app.account.BillingInteractor
import app.account.TeamApi
import app.billing.BillingStorage
import app.device.DeviceHelperRepository
import app.feedback.FeedbackRepository
import app.helpers.SessionLogRepository
import app.logging.ErrorLogger
import app.logout.SyncManager
import app.onlinecache.OnlineCacheProvider
import app.onlinecache.OnlineCacheStore
import app.purchases.BillingPreferences
import app.recents.RecentConnectionsInteractor
import app.recents.RecentConnectionsMapper
import app.settings.AppSettingsRepository
import app.snippets.SnippetRepository
import app.survey.CustomerSurveyInteractor
import app.sync.AnalyticsTracker
import app.sync.CloudSyncStorage
import app.sync.CompletionRepository
import app.sync.CustomerSurveyRepository
import app.sync.EnterprisePlanStorage
import app.sync.IdentityRepository
import app.sync.KeyValueStorage
import app.sync.LogoutUseCase
import app.sync.SecureStorage
import app.sync.SessionLogsInteractor
import app.sync.SurveyDataStore
import app.sync.SurveyHistoryStore
import app.sync.SyncDataRepository
import app.sync.SyncLogoutWaiter
import app.sync.SyncSettingsRepository
import app.sync.SyncTeamRepository
import app.sync2.ApiKeyStore
import app.sync2.DataSyncInteractor
import app.sync2.DeviceActivator
import app.sync2.HostsSnippetsRepositoryBundle
import app.sync2.MigrationApi
import app.sync2.PromotionPreferences
import app.sync2.SessionLogSettingsInteractor
import app.sync2.SessionLogStatusInteractor
import app.sync2.SettingsFetcher
import app.sync2.SettingsSaver
import app.sync2.SrpClientSession
import app.sync2.SrpSaltRepository
import app.sync2.TagApi
import app.sync2.TimeProvider
import app.sync2.VaultsSyncInteractorHelper
import app.team.TeamPendingActionInteractor
import app.team.TeamSettingsStore
import app.terminal.AppContextHelper
import app.terminal.TerminalSchemesRepository
import app.vault.DeviceActivationRepository
import app.vault.HostsSyncRepository
import app.vault.MigrationRepository
import app.vault.ProxyManager
import app.vault.SyncInteractor
import app.vault.TagRepository
import app.vaults.InitMockedVaultsUseCase
import app.vaults.GalneTorRepository
import app.vaults.GalneTorUseCase
import app.vaults.VaultsLocalDataSource
import app.vaultsapi.VaultsApiSource
import com.valmenex.torsano.libtermius.wrappers.NewConnectionFlowQueue
import com.valmenex.torsano.libtermius.wrappers.SessionLogAnalyticsInteractor
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.repo.AccountRepository
import com.server.auditor.ssh.client.app.repo.InAppNotificationsApiRepository
import com.server.auditor.ssh.client.billing.BillingApi
import com.server.auditor.ssh.client.billing.BillingApiClient
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsState
import com.server.auditor.ssh.client.help.HelpCenter
import com.server.auditor.ssh.client.interactors.CentrifugeClientInteractor
import com.server.auditor.ssh.client.interactors.ContextProvider
import com.server.auditor.ssh.client.interactors.HostDataInteractor
import com.server.auditor.ssh.client.interactors.RemoteSettingsInteractor
import com.server.auditor.ssh.client.interactors.SharedDataInteractor
import com.server.auditor.ssh.client.interactors.survey.CustomerSurveyCachedDataInteractor
import com.server.auditor.ssh.client.interactors.survey.SurveyInteractor
import com.server.auditor.ssh.client.interactors.survey.SurveyServiceHelper
import com.server.auditor.ssh.client.interactors.survey.SurveySubmitInteractor
import com.server.auditor.ssh.client.navigation.NavigationInteractor
import com.server.auditor.ssh.client.navigation.ui.compose.FeatureProvider
import com.server.auditor.ssh.client.navigation.ui.compose.featureProviderState
import com.server.auditor.ssh.client.repositories.auth.AuthApiRepository
import com.server.auditor.ssh.client.repositories.auth.AuthRepository
import com.server.auditor.ssh.client.repositories.auth.DevicePasswordRecoveryApiRepo
import com.server.auditor.ssh.client.repositories.team.TeamMembersOnlineCacheRepository
import com.server.auditor.ssh.client.ssh.terminal.domain.TerminalRepository
import com.server.auditor.ssh.client.ssh.terminal.domain.TerminalSettings
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.json.Json
import repository.LastConnectionsRepository
import repository.VaultsRepository
import java.util.concurrent.Executors

/**
 * The object is a Kotlin singleton initialized on first access; the suppressions keep IDE
 * inspections quiet about the visibility and usage of its many public members.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object ServiceLocator {

    // Each of these dispatchers runs on its own single-thread pool
    val ioDispatcher: ExecutorCoroutineDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }

    /**
     * Separate from ioDispatcher, so work sent here never queues behind the many repositories that
     * share ioDispatcher's one thread.
     */
    val syncDispatcher: ExecutorCoroutineDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }

    /**
     * A third independent thread; blocking work here serializes only with other work on this same
     * dispatcher.
     */
    val backgroundDispatcher: ExecutorCoroutineDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }

    /**
     * Runs on Dispatchers.Default, and the SupervisorJob means one failed child coroutine does not
     * cancel the scope or its other children.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The config most components share: ignoreUnknownKeys lets payloads carry fields the models
     * lack, and isLenient accepts unquoted keys and string values. Unlike the two configs below it
     * uses NONE, so its first read is not synchronized.
     */
    val defaultJson by lazy(LazyThreadSafetyMode.NONE) {
        Json {
            this.ignoreUnknownKeys = true
            this.isLenient = true
        }
    }

    /**
     * TermiusStorage.getInstance() is called only when this is first read, and the repository
     * returned at that moment is the one kept for the life of the object.
     */
    val appSettingsRepository by lazy {
        AppSettingsRepository(TermiusStorage.getInstance().insensitiveKeyValueRepository)
    }

    /**
     * Same tolerance as defaultJson plus explicitNulls = false: null properties are left out when
     * encoding, and an absent nullable field decodes as null, so {"id":1} gives a nullable name
     * the value null.
     */
    val lenientJson by lazy {
        Json {
            explicitNulls = false
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    /**
     * Adds indented, multi-line output when encoding; decoding is as tolerant as defaultJson.
     */
    val prettyJson by lazy {
        Json {
            this.prettyPrint = true
            this.ignoreUnknownKeys = true
            this.isLenient = true
        }
    }

    /**
     * First read pulls in accountRepo, inAppNotificationsRepo, timeProvider,
     * sessionLogSettingsInteractor (and through it sessionLogRepo) and dataSyncInteractor, each
     * built on demand; syncInteractor later reuses this same instance.
     */
    val navigationInteractor by lazy(LazyThreadSafetyMode.NONE) {
        NavigationInteractor(
            accountRepo,
            inAppNotificationsRepo,
            timeProvider,
            sessionLogSettingsInteractor,
            AvoAnalytics.getInstance(),
            dataSyncInteractor,
            TermiusStorage.getInstance()
        )
    }

    val remoteSettingsInteractor by lazy(LazyThreadSafetyMode.NONE) {
        RemoteSettingsInteractor(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            defaultJson
        )
    }

    val helpCenter by lazy(LazyThreadSafetyMode.NONE) {
        HelpCenter(TermiusApplication.getTorsanoAppContext())
    }

    /**
     * Gets the same insensitive key-value repository and defaultJson as remoteSettingsInteractor,
     * so both work over one backing store with one encoding.
     */
    val accountRepo by lazy(LazyThreadSafetyMode.NONE) {
        AccountRepository(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            defaultJson
        )
    }

    /**
     * Functions are passed instead of values, so the debug flag and the clock are read each time
     * they are invoked rather than fixed at construction.
     */
    val timeProvider by lazy(LazyThreadSafetyMode.NONE) {
        TimeProvider(
            { TermiusApplication.isDebugBuild() },
            { System.currentTimeMillis() }
        )
    }

    /**
     * Every API component that takes this factory decodes with defaultJson.
     */
    val syncApiFactory by lazy {
        SyncRestApiClientFactory(defaultJson)
    }

    /**
     * Same factory type as syncApiFactory but built over lenientJson, so components given this one
     * follow the explicitNulls = false rule.
     */
    val syncApiFactoryAlt by lazy {
        SyncRestApiClientFactory(lenientJson)
    }

    /**
     * This and the other API-backed components that take ioDispatcher share its one thread, so
     * their dispatched work runs one after another rather than in parallel.
     */
    val inAppNotificationsRepo by lazy(LazyThreadSafetyMode.NONE) {
        InAppNotificationsApiRepository(syncApiFactory, ioDispatcher)
    }

    val dataSyncInteractor by lazy(LazyThreadSafetyMode.NONE) {
        DataSyncInteractor(
            syncApiFactory,
            ioDispatcher,
            defaultJson
        )
    }

    val identityRepository by lazy(LazyThreadSafetyMode.NONE) {
        IdentityRepository(
            syncApiFactory,
            ioDispatcher,
        )
    }

    /**
     * Wraps sessionLogRepo, which is also handed to sessionLogStatusInteractor,
     * sessionLogsInteractor, TeamPendingActionInteractor and terminalRepository, so all of them
     * see one shared repository.
     */
    val sessionLogSettingsInteractor by lazy(LazyThreadSafetyMode.NONE) {
        SessionLogSettingsInteractor(sessionLogRepo)
    }

    val promotionPreferences by lazy(LazyThreadSafetyMode.NONE) {
        PromotionPreferences(TermiusStorage.getInstance().insensitiveKeyValueRepository)
    }

    val devicePasswordRecoveryRepo by lazy(LazyThreadSafetyMode.NONE) {
        DevicePasswordRecoveryApiRepo(syncApiFactory, ioDispatcher)
    }

    /**
     * Bundles sixteen database adapters, each fetched from AppDatabaseAccess.getInstance() at
     * first read, with the multi-thread Dispatchers.IO rather than the single-thread ioDispatcher.
     */
    val navigationFetcher by lazy(LazyThreadSafetyMode.NONE) {
        HostsSnippetsRepositoryBundle(
            AppDatabaseAccess.getInstance().groupDBAdapter,
            AppDatabaseAccess.getInstance().sshConfigDBAdapter,
            AppDatabaseAccess.getInstance().telnetConfigDBAdapter,
            AppDatabaseAccess.getInstance().hostDBAdapter,
            AppDatabaseAccess.getInstance().identityDBAdapter,
            AppDatabaseAccess.getInstance().pfRulesDBAdapter,
            AppDatabaseAccess.getInstance().tagDBAdapter,
            AppDatabaseAccess.getInstance().tagHostDBAdapter,
            AppDatabaseAccess.getInstance().snippetHostDBAdapter,
            AppDatabaseAccess.getInstance().proxyDBAdapter,
            AppDatabaseAccess.getInstance().snippetDBAdapter,
            AppDatabaseAccess.getInstance().knownHostsDBAdapter,
            AppDatabaseAccess.getInstance().chainHostsDBAdapter,
            AppDatabaseAccess.getInstance().sshKeyDBAdapter,
            AppDatabaseAccess.getInstance().sshCertificateDBAdapter,
            AppDatabaseAccess.getInstance().snippetPackageDBAdapter,
            Dispatchers.IO
        )
    }

    /**
     * This, syncSettingsRepository and terminalSettings sit on the insensitive key-value store and
     * take Dispatchers.IO, unlike the API components bound to ioDispatcher.
     */
    val cloudSyncStorage by lazy {
        CloudSyncStorage(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            Dispatchers.IO,
        )
    }

    val syncSettingsRepository by lazy {
        SyncSettingsRepository(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            Dispatchers.IO,
        )
    }

    /**
     * Builds its own SecureStorage rather than reusing secureStorage below, and gives
     * OnlineCacheStore and OnlineCacheProvider the same keyValueStorage and defaultJson, so both
     * work over one store with one JSON config.
     */
    val teamMembersOnlineCache by lazy {
        TeamMembersOnlineCacheRepository(
            SecureStorage(),
            OnlineCacheStore(
                TermiusStorage.getInstance().keyValueStorage,
                defaultJson
            ),
            OnlineCacheProvider(
                TermiusStorage.getInstance().keyValueStorage,
                defaultJson
            ),
            TermiusStorage.getInstance().keyValueStorage
        )
    }

    /**
     * Wraps TermiusStorage's keyValueStorage, a different store from the
     * insensitiveKeyValueRepository used by most settings components.
     */
    val keyValueStorage by lazy {
        KeyValueStorage(
            TermiusStorage.getInstance().keyValueStorage,
        )
    }

    /**
     * This and syncTeamRepository go through syncApiFactoryAlt, so their payloads pass through
     * lenientJson.
     */
    val syncDataRepository by lazy {
        SyncDataRepository(syncApiFactoryAlt, ioDispatcher)
    }

    val syncTeamRepository by lazy {
        SyncTeamRepository(syncApiFactoryAlt, ioDispatcher)
    }

    /**
     * Another single thread, from newSingleThreadExecutor; only hostsInteractor receives it here,
     * so that interactor's dispatched work is serialized apart from ioDispatcher.
     */
    val singleDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Reading this first builds teamMembersOnlineCache, keyValueStorage, syncTeamRepository and
     * syncDataRepository, and it is itself pulled in whenever syncInteractor is built.
     */
    val hostsInteractor by lazy {
        CentrifugeClientInteractor(
            teamMembersOnlineCache,
            keyValueStorage,
            syncTeamRepository,
            syncDataRepository,
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            AppDatabaseAccess.getInstance().syncServiceHelper,
            singleDispatcher,
            defaultJson
        )
    }

    val teamApi by lazy {
        TeamApi(syncApiFactory, ioDispatcher)
    }

    val billingInteractor by lazy {
        BillingInteractor(syncApiFactory, ioDispatcher)
    }

    /**
     * A single shared instance; teamMembersOnlineCache does not receive this one.
     */
    val secureStorage by lazy {
        SecureStorage()
    }

    /**
     * An eager plain lambda, not lazy: each invocation reads dbVersion anew, so callers get the
     * current value, which may be null.
     */
    val dbVersionProvider: () -> Int? = { TermiusStorage.getInstance().dbVersion }

    val completionRepo by lazy {
        CompletionRepository(AppDatabaseAccess.getInstance().completionDBAdapter)
    }

    val surveyStorage by lazy {
        CustomerSurveyCachedDataInteractor(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            defaultJson,
        )
    }

    /**
     * Shares surveyStorage with surveySubmitInteractor, but each of the two constructs its own
     * SurveyServiceHelper over the same syncServiceHelper.
     */
    val surveyInteractor by lazy {
        SurveyInteractor(
            customerSurveyCachedDataInteractor = surveyStorage,
            surveyServiceHelper = SurveyServiceHelper(AppDatabaseAccess.getInstance().syncServiceHelper)
        )
    }

    /**
     * Passes the NewConnectionFlowQueue object itself rather than a built instance, along with
     * fresh SurveyHistoryStore, SurveyDataStore and AnalyticsTracker objects that no other member
     * here receives.
     */
    val surveySubmitInteractor by lazy {
        SurveySubmitInteractor(
            TermiusStorage.getInstance(),
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            SurveyHistoryStore(),
            SurveyDataStore(),
            AnalyticsTracker(AvoAnalytics.getInstance()),
            surveyStorage,
            SurveyServiceHelper(AppDatabaseAccess.getInstance().syncServiceHelper),
            NewConnectionFlowQueue,
        )
    }

    val feedbackRepo by lazy {
        FeedbackRepository()
    }

    /**
     * Receives appScope, so any coroutines it launches there belong to the app-wide scope rather
     * than to a caller's.
     */
    val sessionLogRepo by lazy {
        SessionLogRepository(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            appScope
        )
    }

    val sessionLogStatusInteractor by lazy {
        SessionLogStatusInteractor(sessionLogRepo)
    }

    /**
     * Created by the BillingApi.create() factory and then shared with billingManager.
     */
    val billingApi by lazy {
        BillingApi.create()
    }

    /**
     * Every dependency besides billingApi is built inline; BillingApiClient uses
     * syncApiFactoryAlt, and BillingStorage and BillingPreferences both wrap the same insensitive
     * key-value repository.
     */
    val billingManager by lazy {
        BillingManager(
            billingApi,
            BillingApiClient(syncApiFactoryAlt, ioDispatcher),
            BillingStorage(TermiusStorage.getInstance().insensitiveKeyValueRepository),
            BillingPreferences(TermiusStorage.getInstance().insensitiveKeyValueRepository),
            AvoAnalytics.getInstance()
        )
    }

    val contextProvider by lazy {
        ContextProvider(TermiusApplication.getTorsanoAppContext())
    }

    val hostDataInteractor by lazy {
        HostDataInteractor(
            AppDatabaseAccess.getInstance().hostDBAdapter,
            AppDatabaseAccess.getInstance().groupDBAdapter,
            AppDatabaseAccess.getInstance().snippetPackageDBAdapter,
            AppDatabaseAccess.getInstance().snippetDBAdapter,
            AppDatabaseAccess.getInstance().identityDBAdapter,
            AppDatabaseAccess.getInstance().pfRulesDBAdapter,
            AppDatabaseAccess.getInstance().sshKeyDBAdapter,
            AppDatabaseAccess.getInstance().knownHostsDBAdapter,
            AppDatabaseAccess.getInstance().proxyDBAdapter,
            AppDatabaseAccess.getInstance().snippetHostDBAdapter,
            AppDatabaseAccess.getInstance().chainHostsDBAdapter,
            AppDatabaseAccess.getInstance().sshCertificateDBAdapter,
            AppDatabaseAccess.getInstance().sshConfigIdentityDBAdapter,
            AppDatabaseAccess.getInstance().sshConfigDBAdapter,
            AppDatabaseAccess.getInstance().telnetConfigDBAdapter,
            AppDatabaseAccess.getInstance().telnetConfigIdentityDBAdapter,
            AppDatabaseAccess.getInstance().sharedSshConfigIdentityDBAdapter,
            AppDatabaseAccess.getInstance().sharedTelnetConfigIdentityDBAdapter,
            AppDatabaseAccess.getInstance().multiKeyDBAdapter,
            AppDatabaseAccess.getInstance().tagDBAdapter,
            AppDatabaseAccess.getInstance().tagHostDBAdapter
        )
    }

    val sharedDataInteractor by lazy {
        SharedDataInteractor(
            TermiusApplication.getTorsanoAppContext(),
            TermiusStorage.getInstance().insensitiveKeyValueRepository
        )
    }

    /**
     * SyncLogoutWaiter sits over the database sync helper and LogoutUseCase runs on ioDispatcher;
     * ErrorLogger is passed as an object reference, not constructed.
     */
    val syncManager by lazy {
        SyncManager(
            SyncLogoutWaiter(AppDatabaseAccess.getInstance().syncServiceHelper),
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            LogoutUseCase(syncApiFactory, ioDispatcher),
            ErrorLogger,
        )
    }

    /**
     * SettingsSaver and SettingsFetcher share syncApiFactory and ioDispatcher, so their dispatched
     * work runs on the same single thread, and this TeamSettingsStore is a separate instance from
     * the one built for the vault sync chain.
     */
    val proxyManager by lazy {
        ProxyManager(
            TermiusStorage.getInstance(),
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            SettingsSaver(syncApiFactory, ioDispatcher),
            SettingsFetcher(syncApiFactory, ioDispatcher),
            TeamSettingsStore(TermiusStorage.getInstance().insensitiveKeyValueRepository)
        )
    }

    val deviceHelperRepository by lazy {
        DeviceHelperRepository(
            MobileDeviceHelper(),
            TermiusStorage.getInstance().keyValueStorage
        )
    }

    /**
     * Reuses deviceHelperRepository, so reading this first builds that repository with a new
     * MobileDeviceHelper.
     */
    val deviceActivationRepository by lazy {
        DeviceActivationRepository(
            deviceHelperRepository,
            DeviceActivator(syncApiFactory, ioDispatcher)
        )
    }

    val migrationRepository by lazy {
        MigrationRepository(
            MigrationApi(syncApiFactory, ioDispatcher)
        )
    }

    /**
     * CustomerSurveyRepository goes through syncApiFactoryAlt while sharing surveyStorage with the
     * survey interactors above.
     */
    val customerSurveyInteractor by lazy {
        CustomerSurveyInteractor(
            CustomerSurveyRepository(syncApiFactoryAlt, ioDispatcher),
            surveyStorage,
            ErrorLogger
        )
    }

    /**
     * The largest graph here: first read builds dataSyncInteractor, hostsInteractor with its
     * caches and repositories, navigationInteractor, sessionLogSettingsInteractor, sessionLogRepo
     * and proxyManager, plus new EnterprisePlanStorage, TeamPendingActionInteractor and
     * HostGroupsState objects, and calls VaultsRepository.get() at that time.
     */
    val syncInteractor by lazy {
        SyncInteractor(
            dataSyncInteractor,
            VaultsSyncInteractorHelper(
                TermiusStorage.getInstance().keyValueStorage,
                TermiusStorage.getInstance(),
                AvoAnalytics.getInstance(),
                ErrorLogger,
                hostsInteractor,
                navigationInteractor,
                sessionLogSettingsInteractor,
                EnterprisePlanStorage(
                    TermiusStorage.getInstance().insensitiveKeyValueRepository,
                    defaultJson
                ),
                TeamPendingActionInteractor(sessionLogRepo),
                HostGroupsState(),
                VaultsRepository.getInstance(),
                InitMockedVaultsUseCase(),
                lazy {
                    // Wrapped in lazy, this chain is not built along with syncInteractor but when
                    // the helper first reads the value; only then are createVaultsLocalDataSource
                    // called and a fresh TeamSettingsStore made.
                    GalneTorUseCase(
                        GalneTorRepository(
                            VaultsApiSource(
                                TeamSettingsStore(TermiusStorage.getInstance().insensitiveKeyValueRepository)
                            ),
                            createVaultsLocalDataSource()
                        )
                    )
                },
                lazy {
                    // Also deferred: LastConnectionsRepository.create() runs only when this value
                    // is first read.
                    RecentConnectionsInteractor(
                        LastConnectionsRepository(),
                        RecentConnectionsMapper()
                    )
                },
                defaultJson
            ),
            proxyManager
        )
    }

    /**
     * Shared by hostsSyncRepository, snippetRepository and tagRepository, so all three use one
     * ApiKeyStore instance.
     */
    val apiKeyStore by lazy {
        ApiKeyStore(
            TermiusStorage.getInstance().keyValueStorage,
            TermiusStorage.getInstance()
        )
    }

    val authRepository by lazy {
        AuthRepository(
            syncApiFactory,
            ioDispatcher,
        )
    }

    val hostsSyncRepository by lazy {
        HostsSyncRepository(
            authRepository,
            apiKeyStore
        )
    }

    val srpSaltRepository by lazy {
        SrpSaltRepository(
            syncApiFactory,
            ioDispatcher,
            defaultJson,
        )
    }

    /**
     * A new SrpClientSession is made for this repository alone; srpSaltRepository decodes through
     * syncApiFactory and defaultJson, while AuthApiRepository uses syncApiFactoryAlt.
     */
    val snippetRepository by lazy {
        SnippetRepository(
            SrpClientSession(),
            srpSaltRepository,
            AuthApiRepository(syncApiFactoryAlt, ioDispatcher),
            apiKeyStore,
            TermiusStorage.getInstance()
        )
    }

    val tagRepository by lazy {
        TagRepository(
            TagApi(syncApiFactoryAlt, ioDispatcher),
            apiKeyStore,
            TermiusStorage.getInstance(),
        )
    }

    val sessionLogAnalyticsInteractor by lazy {
        SessionLogAnalyticsInteractor(
            lastConnectionsProvider = LastConnectionsRepository()
        )
    }

    val appContextHelper by lazy {
        AppContextHelper(TermiusApplication.getTorsanoAppContext())
    }

    /**
     * Shares appScope with sessionLogRepo, and building it forces appContextHelper first.
     */
    val getTerminalSchemesRepository by lazy {
        TerminalSchemesRepository(
            appScope,
            appContextHelper,
            defaultJson,
        )
    }

    val sessionLogsInteractor by lazy {
        SessionLogsInteractor(sessionLogRepo)
    }

    val featureProvider by lazy {
        FeatureProvider(featureProviderState(TermiusApplication.getTorsanoAppContext()))
    }

    val terminalSettings by lazy {
        TerminalSettings(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            Dispatchers.IO,
        )
    }

    val terminalRepository by lazy {
        TerminalRepository(
            sessionLogRepo
        )
    }

    /**
     * A plain function, not lazy: every call builds a new VaultsLocalDataSource over eight
     * adapters read from AppDatabaseAccess at call time. In this file it is called only from the
     * deferred GalneTorUseCase chain.
     */
    fun createVaultsLocalDataSource(): VaultsLocalDataSource {
        return VaultsLocalDataSource(
            AppDatabaseAccess.getInstance().groupDBAdapter,
            AppDatabaseAccess.getInstance().hostDBAdapter,
            AppDatabaseAccess.getInstance().snippetPackageDBAdapter,
            AppDatabaseAccess.getInstance().snippetDBAdapter,
            AppDatabaseAccess.getInstance().identityDBAdapter,
            AppDatabaseAccess.getInstance().sshKeyDBAdapter,
            AppDatabaseAccess.getInstance().knownHostsDBAdapter,
            AppDatabaseAccess.getInstance().pfRulesDBAdapter
        )
    }

}
