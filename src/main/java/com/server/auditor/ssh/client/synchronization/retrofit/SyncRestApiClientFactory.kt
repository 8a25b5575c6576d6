/*
 * Builds Retrofit clients of the sync server over the given Json, each sending the API key in the
 * Authorization header. The server's address is the baseUrl setting (system property
 * sync.server.url, by default this machine's loopback). createAuthenticatedRestApiClient uses the
 * stored API key and gives null when there is none.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class SyncRestApiClientFactory(
    private val json: Json,
    private val storedApiKey: () -> ApiKey? = { TermiusStorage.getInstance().getApiKey() }
) {

    fun createAuthenticatedRestApiClient(): SyncRestInterface? = storedApiKey()?.let { createCustomApiKeyApiClient(it) }

    fun createCustomApiKeyApiClient(apiKey: ApiKey): SyncRestInterface {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", "ApiKey ${apiKey.username}:${apiKey.key}")
                        .build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SyncRestInterface::class.java)
    }

    companion object {
        @JvmStatic
        var baseUrl: String = System.getProperty("sync.server.url") ?: "http://127.0.0.1:8765/"
    }
}
