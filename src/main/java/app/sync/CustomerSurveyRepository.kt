/*
 * Sends one customer survey answer to the server and turns every outcome into a SurveyResult, so
 * callers never see an exception. It first builds an authenticated client, then runs the request
 * on the injected network dispatcher.
 */
package app.sync

import app.helpers.toApiDateString
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyPayload
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Date

class CustomerSurveyRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    /**
     * Possible outcomes of a send; only Error carries the exception that was caught.
     */
    sealed class SurveyResult {
        object Success : SurveyResult()
        object UnknownError : SurveyResult()
        object NetworkError : SurveyResult()
        data class Error(val exception: Exception) : SurveyResult()
    }

    suspend fun sendCustomerSurvey(
        action: CustomerSurveyAction?,
        score: Int?,
        date: Date?,
        comment: String?
    ): SurveyResult {
        // A null client means no request is made at all and the caller gets UnknownError.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SurveyResult.UnknownError
        return try {
            // All four fields may be null; the date goes through toApiDateString before it enters
            // the payload.
            val payload = CustomerSurveyPayload(action, score, date.toApiDateString(), comment)
            val response = withContext(networkDispatcher) {
                restApiClient.postCustomerSurveyInteractionData(payload)
            }
            // Any unsuccessful status becomes UnknownError; the response body is not read.
            if (response.isSuccessful) SurveyResult.Success else SurveyResult.UnknownError
        } catch (e: IOException) {
            SurveyResult.NetworkError
        } catch (e: Exception) {
            SurveyResult.Error(e)
        }
    }
}
