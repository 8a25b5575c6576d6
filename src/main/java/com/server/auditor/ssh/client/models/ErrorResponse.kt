/*
 * What an unsuccessful sync response means: a bad request with the server's message, throttling
 * with the wait the server asks for (Retry-After, in seconds), server unavailable, unauthorized,
 * conflict, or any other error with its raw body.
 */
package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import retrofit2.Response

sealed class ErrorResponse

class BadRequest(val response: CommonApiErrorResponse?) : ErrorResponse()

class ErrorBody(val errorBody: ResponseBody?) : ErrorResponse()

class Throttled(private val retryAfter: String?) : ErrorResponse() {
    fun seconds(): Int? = retryAfter?.trim()?.toIntOrNull()
}

data object ServerUnavailable : ErrorResponse()

data object Unauthorized : ErrorResponse()

data object Conflict : ErrorResponse()

private val errorJson = Json { ignoreUnknownKeys = true; isLenient = true }

fun Response<*>.toErrorResponse(): ErrorResponse = when (code()) {
    400 -> BadRequest(
        try {
            errorJson.decodeFromString(CommonApiErrorResponse.serializer(), errorBody()?.string() ?: "")
        } catch (e: IllegalArgumentException) {
            null
        }
    )
    401 -> Unauthorized
    409 -> Conflict
    429 -> Throttled(headers()["Retry-After"])
    502, 503, 504 -> ServerUnavailable
    else -> ErrorBody(errorBody())
}
