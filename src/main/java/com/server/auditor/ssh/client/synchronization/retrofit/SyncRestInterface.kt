/*
 * The sync server's REST endpoints: survey, logout, promo e-mail, settings, e-mail confirmation,
 * device activation, bulk data, SRP salt, stale devices and members, the account, and the key
 * sets.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceItemWithMeta
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberItemWithMeta
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyPayload
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface SyncRestInterface {
    @POST("api/v1/survey/")
    suspend fun postCustomerSurveyInteractionData(@Body payload: CustomerSurveyPayload): Response<Unit>

    @POST("api/v1/logout/")
    suspend fun logout(): Response<Unit>

    @POST("api/v1/quick-import-promo/")
    suspend fun sendQuickImportPromoEmail(): Response<Unit>

    /**
     * PUT and GET share this path, and the HTTP method alone picks the operation: putAppSettings
     * writes the settings and fetchAppSettings reads them back.
     */
    @PUT("api/v1/settings/")
    suspend fun putAppSettings(@Body settings: AppSettings): Response<Unit>

    @GET("api/v1/settings/")
    suspend fun fetchAppSettings(): Response<AppSettings>

    @POST("api/v1/email-confirmation/")
    suspend fun requestEmailConfirmation(): Response<Unit>

    @PUT("api/v1/device/")
    suspend fun putDeviceActivationStatus(@Body device: MobileDevice): Response<Unit>

    /**
     * lastSynced goes into the query string as last_synced, for example
     * "api/v1/bulk/?last_synced=<value>". postFullBulk below uses the same path with POST, and
     * both decode into BulkModelFullData.
     */
    @GET("api/v1/bulk/")
    suspend fun requestDataLastSynced(@Query("last_synced") lastSynced: String): Response<BulkModelFullData>

    @POST("api/v1/bulk/")
    suspend fun postFullBulk(@Body bulk: BulkModel): Response<BulkModelFullData>

    @GET("api/v1/srp/salt/")
    suspend fun requestSrpSalt(): Response<SrpSaltResponse>

    /**
     * offset and limit are sent as query parameters, for example "?offset=20&limit=10". The member
     * endpoint below pages the same way.
     */
    @GET("api/v1/stale/devices/")
    suspend fun requestNotUpdatedDevices(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<StaleDeviceItemWithMeta>

    @GET("api/v1/stale/members/")
    suspend fun requestNotUpdatedMembers(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<StaleMemberItemWithMeta>

    @GET("api/v1/account/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /**
     * This key-set method is not suspend and returns a Retrofit Call. Nothing is sent until the
     * caller runs execute() or enqueue(), and execute() blocks the calling thread.
     */
    @POST("api/v1/keys/personal/")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<Unit>

    @POST("api/v1/keys/team/")
    fun postNewEncryptedEncryptionKey(@Body key: NewEncryptedEncryptionKey): Call<Unit>

    /**
     * These GET methods read from the same paths that the POST methods above write to.
     */
    @GET("api/v1/keys/personal/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    @GET("api/v1/keys/team/")
    fun requestMyEncryptedEncryptionKey(): Call<NewEncryptedEncryptionKey>
}
