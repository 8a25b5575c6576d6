/*
 * After the app's start, ServiceLocator builds its graph on first use, each lazy member once.
 */
package app.di

import com.server.auditor.ssh.client.app.TermiusApplication
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Checks that ServiceLocator, reached after Robolectric has started the manifest's Application
 * class, can build everything it exposes. Reading every member forces each lazy initializer in
 * turn, so any initializer that throws fails the test. Repeated reads of the same member must
 * return the same object. The database access singleton is held to the same rule.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {

    @Test
    fun appStartThenFirstUseBuildsTheWholeGraphOnce() {
        // The runner builds the manifest's Application class first, so its start-up code has run
        // before the locator is touched.
        assertTrue(RuntimeEnvironment.getApplication() is TermiusApplication)
        val locator = ServiceLocator
        // Reading each property, plus the one factory call at the end, is what forces
        // construction. The resulting list itself is not checked.
        listOf(
            locator.syncInteractor, locator.snippetRepository, locator.tagRepository,
            locator.hostsSyncRepository, locator.deviceActivationRepository, locator.migrationRepository,
            locator.customerSurveyInteractor, locator.surveySubmitInteractor, locator.surveyInteractor,
            locator.billingManager, locator.syncManager, locator.hostDataInteractor,
            locator.navigationFetcher, locator.sharedDataInteractor, locator.completionRepo,
            locator.getTerminalSchemesRepository, locator.sessionLogsInteractor, locator.featureProvider,
            locator.terminalSettings, locator.terminalRepository, locator.sessionLogAnalyticsInteractor,
            locator.helpCenter, locator.remoteSettingsInteractor, locator.promotionPreferences,
            locator.devicePasswordRecoveryRepo, locator.cloudSyncStorage, locator.syncSettingsRepository,
            locator.teamApi, locator.billingInteractor, locator.secureStorage, locator.feedbackRepo,
            locator.sessionLogStatusInteractor, locator.contextProvider, locator.identityRepository,
            locator.appSettingsRepository, locator.prettyJson, locator.createVaultsLocalDataSource()
        )
        // assertSame compares references, so a member that built a new object on every read would
        // fail here.
        assertSame(locator.navigationInteractor, locator.navigationInteractor)
        assertSame(locator.sessionLogRepo, locator.sessionLogRepo)
        assertSame(
            AppDatabaseAccess.getInstance().syncServiceHelper,
            AppDatabaseAccess.getInstance().syncServiceHelper
        )
    }
}
