/*
 * The sync REST calls against the sync server stand-in (stubs/server): what they send is kept
 * by the server and read back, and each call's failure (401 after logout), missing-key and
 * network-error results.
 */
package app.sync2

import app.sync.CustomerSurveyRepository
import app.sync.LogoutUseCase
import app.sync.SyncLogoutWaiter
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class SyncRestCallsTest {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private lateinit var server: SyncServer
    private fun factory(user: String?) = SyncRestApiClientFactory(json) { user?.let { ApiKey(it, "key-$it") } }
    private val io = Dispatchers.IO

    @Before
    fun start() {
        server = SyncServer(0)
        SyncRestApiClientFactory.baseUrl = server.url()
    }

    @After
    fun stop() = server.close()

    @Test
    fun callsStoreOnTheServerAndReadBack() = runBlocking {
        val alice = factory("alice")
        assertEquals(SettingsFetcher.FetchResult.Failed(404), SettingsFetcher(alice, io).fetchSettings())
        val settings = AppSettings(mapOf("theme" to "dark"))
        assertEquals(SettingsSaver.PutResult.Success(204), SettingsSaver(alice, io).putSettings(settings))
        assertEquals(SettingsFetcher.FetchResult.Success(settings), SettingsFetcher(alice, io).fetchSettings())

        assertEquals(EmailConfirmationRequester.EmailConfirmationResult.Success(204),
            EmailConfirmationRequester(alice, io).requestEmailConfirmation())
        assertSame(CustomerSurveyRepository.SurveyResult.Success,
            CustomerSurveyRepository(alice, io).sendCustomerSurvey(CustomerSurveyAction.SUBMITTED, 9, Date(0), "fine"))
        assertTrue(server.account("alice").surveys.single().contains("\"date_triggered\":\"1970-01-01T00:00:00Z\""))
        assertEquals(1, server.account("alice").emailConfirmations)

        val bulk = BulkSyncApi(alice, io)
        assertTrue(bulk.postFullBulk(BulkModel()) is BulkSyncApi.BulkSyncResult.Success)
        assertEquals(200, (bulk.requestDataLastSynced("2024-01-01") as BulkSyncApi.BulkSyncResult.Success).code)
    }

    @Test
    fun staleDevicesAreTheTenLatestAndMembersTheOtherAccounts() = runBlocking {
        val alice = factory("alice")
        repeat(12) {
            assertEquals(DeviceActivator.ActivationResult.Success(204),
                DeviceActivator(alice, io).activateDevice(MobileDevice("phone $it", true)))
            Thread.sleep(2)
        }
        val devices = (StaleSyncRepository(alice, io).fetchStaleDevices() as StaleSyncRepository.SyncResult.DevicesList)
            .staleDeviceItemWithMeta.objects
        assertEquals((11 downTo 2).map { "phone $it" }, devices.map { it.name })

        StaleSyncRepository(factory("bob"), io).fetchStaleDevices()
        val members = StaleSyncRepository(alice, io).fetchStaleMembers() as StaleSyncRepository.SyncResult.MembersList
        assertEquals(listOf("bob"), members.staleMemberItemWithMeta.objects.map { it.email })
    }

    @Test
    fun afterLogoutTheKeyIsRefused() = runBlocking {
        val alice = factory("alice")
        assertSame(LogoutUseCase.LogoutResult.Success, LogoutUseCase(alice, io).logout())
        assertSame(LogoutUseCase.LogoutResult.UnknownError, LogoutUseCase(alice, io).logout())
        assertEquals(SettingsSaver.PutResult.Failed(401), SettingsSaver(alice, io).putSettings(AppSettings()))
        assertEquals(DeviceActivator.ActivationResult.Failed(401), DeviceActivator(alice, io).activateDevice(MobileDevice("p", true)))
        assertEquals(EmailConfirmationRequester.EmailConfirmationResult.Failed(401),
            EmailConfirmationRequester(alice, io).requestEmailConfirmation())
        assertSame(CustomerSurveyRepository.SurveyResult.UnknownError,
            CustomerSurveyRepository(alice, io).sendCustomerSurvey(CustomerSurveyAction.DISMISSED, null, null, null))
        assertEquals(BulkSyncApi.BulkSyncResult.Failed(401, "{\"detail\":\"Invalid API key.\"}"),
            BulkSyncApi(alice, io).requestDataLastSynced(""))
        // The error body's text, not the body object's toString.
        assertEquals(StaleSyncRepository.SyncResult.Failed("{\"detail\":\"Invalid API key.\"}"),
            StaleSyncRepository(alice, io).fetchStaleMembers())
        val srp = SrpSaltRepository(alice, io, json).fetchSrpSalt() as SrpSaltRepository.SrpSaltResult.ApiError
        assertEquals("Invalid API key.", srp.details)
    }

    @Test
    fun syncServiceLogoutReportsTheServersAnswer() = runBlocking {
        val waiter = SyncLogoutWaiter(SyncServiceHelper(factory("alice")))
        assertSame(SyncLogoutWaiter.LogoutOutcome.NoContent, waiter.logout(false))
        assertEquals(401, (waiter.logout(true) as SyncLogoutWaiter.LogoutOutcome.Failure).code)
    }

    @Test
    fun withoutAnApiKeyNoRequestIsMade() = runBlocking {
        val none = factory(null)
        assertSame(LogoutUseCase.LogoutResult.UnknownError, LogoutUseCase(none, io).logout())
        assertSame(SettingsFetcher.FetchResult.UnknownError, SettingsFetcher(none, io).fetchSettings())
        assertSame(BulkSyncApi.BulkSyncResult.UnknownError, BulkSyncApi(none, io).postFullBulk(BulkModel()))
        assertEquals(StaleSyncRepository.SyncResult.Failed(""), StaleSyncRepository(none, io).fetchStaleDevices())
        assertTrue(SrpSaltRepository(none, io, json).fetchSrpSalt() is SrpSaltRepository.SrpSaltResult.ApiError)
    }

    @Test
    fun networkErrorsAreReportedOrThrown() = runBlocking {
        val alice = factory("alice")
        server.close()
        assertSame(LogoutUseCase.LogoutResult.NetworkError, LogoutUseCase(alice, io).logout())
        assertSame(CustomerSurveyRepository.SurveyResult.NetworkError,
            CustomerSurveyRepository(alice, io).sendCustomerSurvey(null, null, null, null))
        assertSame(StaleSyncRepository.SyncResult.NetworkError, StaleSyncRepository(alice, io).fetchStaleDevices())
        assertTrue(SrpSaltRepository(alice, io, json).fetchSrpSalt() is SrpSaltRepository.SrpSaltResult.NetworkError)
        assertTrue(runCatching { SettingsFetcher(alice, io).fetchSettings() }.exceptionOrNull() is IOException)
        assertTrue(runCatching { BulkSyncApi(alice, io).postFullBulk(BulkModel()) }.exceptionOrNull() is IOException)
    }
}
