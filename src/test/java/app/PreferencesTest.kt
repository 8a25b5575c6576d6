/*
 * The welcome-flow flags and the preference readers over the storage the app opens at
 * start.
 */
package app

import androidx.core.content.edit
import app.helpers.KeyValueRepository
import app.helpers.LiveInsensitiveKeyValueStorage
import app.lanvavan.prefs.DesktopPromoFlowState
import app.lanvavan.prefs.DesktopPromoWriter
import app.lanvavan.prefs.LanvaVanAnalyticsReporter
import app.lanvavan.prefs.NewUserEventWriter
import app.lanvavan.prefs.TrialPromoFlowState
import app.lanvavan.prefs.TrialPromoWriter
import app.logging.ErrorLogger
import app.sync.EnterprisePlanStorage
import app.sync2.PromotionPreferences
import app.sync2.SyncStateProvider
import app.sync2.TrialBellPreferences
import app.sync2.UserIdProvider
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.EnterprisePlanData
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private val storage = TermiusStorage.getInstance()
    private val prefs = storage.insensitiveKeyValueRepository

    @Test
    fun welcomeFlowFlagsAndThePassedEventSentOnce() {
        // The writers and the flow-state readers share the same prefs, so each flag read back is
        // the one just written.
        DesktopPromoWriter(prefs).setDesktopPromoStarted(true)
        TrialPromoWriter(prefs).setTrialPromoStarted(false)
        assertTrue(DesktopPromoFlowState(prefs).isDesktopPromoStarted())
        assertFalse(TrialPromoFlowState(prefs).isTrialPromoStarted())

        val analytics = AvoAnalytics.getInstance()
        // Events already logged before this test are counted and dropped, so only this test's
        // events are checked.
        val before = analytics.events.size
        NewUserEventWriter(prefs).saveNewUserFlag(true)
        val reporter = LanvaVanAnalyticsReporter(prefs, analytics)
        // The second send finds nothing pending, so only one welcome event goes out, carrying the
        // stored new-user flag.
        reporter.sendPendingWelcomeEvent()
        reporter.sendPendingWelcomeEvent()
        val sent = analytics.events.drop(before)
        assertEquals(1, sent.size)
        assertEquals(true, sent[0].properties["is_new_user"])
    }

    @Test
    fun promotionFlagsAndTheirDefaults() {
        val promotions = PromotionPreferences(prefs)
        // With nothing stored, the create-team promo shows and multiple vaults are off.
        assertTrue(promotions.shouldShowCreateTeamPromo())
        assertFalse(promotions.isMultipleVaultsEnabled())
        // The values are written straight under the keys the readers use, bypassing any writer.
        prefs.edit {
            putBoolean("authorized_feature_show_create_team_promo", false)
            putBoolean("AUTHORIZED_FEATURE_MULTIPLE_VAULTS", true)
        }
        assertFalse(promotions.shouldShowCreateTeamPromo())
        assertTrue(promotions.isMultipleVaultsEnabled())
    }

    @Test
    fun trialBellIsStoredOnlyWhenShown() = runBlocking {
        val bell = TrialBellPreferences(KeyValueRepository(prefs))
        bell.setShowBell(true)
        assertTrue(bell.shouldShowBell())
        assertTrue(bell.observeShowBell().first())
        // Setting false removes the key instead of storing false, and an absent key reads as
        // false.
        bell.setShowBell(false)
        assertFalse(prefs.contains("show_bell"))
        assertFalse(bell.observeShowBell().first())
    }

    @Test
    fun userIdAndSyncStateFollowTheAccount() = runBlocking {
        val userId = UserIdProvider(LiveInsensitiveKeyValueStorage(prefs))
        val syncState = SyncStateProvider(storage)
        // Before any account is stored, the user id reads 0 and there is no session.
        assertEquals(0, userId.observeUserId().first())
        assertFalse(syncState.hasActiveSession())

        // After a user id and pro mode are stored, the same providers report the new id, an active
        // session and sync enabled.
        storage.setUserId(42)
        storage.setProMode(true)
        assertEquals(42, userId.observeUserId().first())
        assertTrue(syncState.hasActiveSession())
        assertTrue(syncState.isSyncEnabled())
    }

    @Test
    fun enterprisePlanRoundTripAndBadDataReported() {
        val plans = EnterprisePlanStorage(prefs, Json)
        // Nothing stored yet reads as null.
        assertNull(plans.load())
        plans.save(EnterprisePlanData(7, "Acme"))
        assertEquals(EnterprisePlanData(7, "Acme"), plans.load())

        // Malformed JSON under the plan key makes load throw SerializationException and file
        // exactly one error report.
        prefs.edit { putString("KEY_ENTERPRISE_PLAN_DATA", "{broken") }
        val before = ErrorLogger.recentReports().size
        val thrown = runCatching { plans.load() }.exceptionOrNull()
        assertTrue(thrown is SerializationException)
        assertEquals(before + 1, ErrorLogger.recentReports().size)
    }
}
