/*
 * A survey answer sent to the sync server stand-in clears the cached survey data; a failed
 * send keeps it, and a dismissal clears it even when the send fails.
 */
package app.survey

import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import app.di.SharedPreferencesKeyValueRepository
import app.logging.ErrorLogger
import app.sync.CustomerSurveyRepository
import com.server.auditor.ssh.client.interactors.survey.CustomerSurveyCachedDataInteractor
import com.server.auditor.ssh.client.interactors.survey.CustomerSurveyCachedDataInteractor.Companion.CACHED_DATA_KEY
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class CustomerSurveyInteractorTest {

    /**
     * ignoreUnknownKeys lets both the client and the cache parse JSON whose fields the models do
     * not all declare.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private lateinit var server: SyncServer
    /**
     * These preferences back the survey cache, and the tests read them directly after the
     * interactor runs.
     */
    private val kvr = SharedPreferencesKeyValueRepository(
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("survey", 0)
    )

    @Before
    fun start() {
        server = SyncServer(0)
        // baseUrl is read through the class rather than an instance, so it has to be set before
        // interactor() builds a client from the factory.
        SyncRestApiClientFactory.baseUrl = server.url()
        // Seeding the key with an empty JSON object gives each test a cache entry whose removal it
        // can check.
        kvr.edit { putString(CACHED_DATA_KEY, "{}") }
    }

    @After
    fun stop() = server.close()

    /**
     * The factory's lambda supplies the ApiKey; when it gives null, the calls return Failed rather
     * than NetworkError.
     */
    private fun interactor(apiKey: ApiKey?) = CustomerSurveyInteractor(
        CustomerSurveyRepository(SyncRestApiClientFactory(json) { apiKey }, Dispatchers.IO),
        CustomerSurveyCachedDataInteractor(kvr, json),
        ErrorLogger,
    )

    @Test
    fun sentAnswerClearsTheCache() {
        // A successful submit records one survey on the server account and also removes the cache
        // key.
        val result = interactor(ApiKey("alice", "key")).submitSurvey(
            CustomerSurveyAction.SUBMITTED, 9, 0L, "fine"
        )
        assertEquals(CustomerSurveyInteractor.SurveyResult.Success, result)
        assertEquals(1, server.account("alice").surveys.size)
        assertFalse(kvr.contains(CACHED_DATA_KEY))
    }

    @Test
    fun failedSendKeepsTheCacheButDismissClearsIt() {
        // Without an ApiKey, submitSurvey returns Failed and keeps the cache, while dismiss also
        // returns Failed but removes it; the submit has to come first so the cache still exists
        // for dismiss to clear.
        val noKey = interactor(null)
        assertEquals(CustomerSurveyInteractor.SurveyResult.Failed,
            noKey.submitSurvey(CustomerSurveyAction.DISMISSED, 3, 0L, null))
        assertTrue(kvr.contains(CACHED_DATA_KEY))
        assertEquals(CustomerSurveyInteractor.SurveyResult.Failed, noKey.dismiss(0L))
        assertFalse(kvr.contains(CACHED_DATA_KEY))
    }

    @Test
    fun unreachableServerIsANetworkError() {
        // Once the server is closed the request cannot connect, and that maps to NetworkError
        // rather than Failed.
        server.close()
        assertEquals(CustomerSurveyInteractor.SurveyResult.NetworkError,
            interactor(ApiKey("alice", "key")).dismiss(0L))
    }
}
