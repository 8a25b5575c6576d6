/*
 * Sends a customer survey answer to the server and maps the repository's outcome onto a smaller
 * result type for callers. submitSurvey blocks the calling thread with runBlocking until the
 * request completes. dismiss clears the cached survey data first, then reports a DISMISSED action
 * through the same send path.
 */
package app.survey

import app.helpers.DateUtils
import app.helpers.exhaustive
import app.logging.ErrorLogger
import app.sync.CustomerSurveyRepository
import com.server.auditor.ssh.client.interactors.survey.CustomerSurveyCachedDataInteractor
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import kotlinx.coroutines.runBlocking

class CustomerSurveyInteractor(
    private val sendCustomerSurveyDataApiRepository: CustomerSurveyRepository,
    private val customerSurveyCachedDataInteractor: CustomerSurveyCachedDataInteractor,
    private val exceptionLogger: ErrorLogger,
) {
    /**
     * Error and UnknownError both collapse into Failed. Only NetworkError is kept apart, letting
     * callers tell connectivity problems from other failures.
     */
    sealed class SurveyResult {
        data object Success : SurveyResult()
        data object NetworkError : SurveyResult()
        data object Failed : SurveyResult()
    }

    fun submitSurvey(
        surveyAction: CustomerSurveyAction,
        score: Int?,
        timeMillis: Long,
        comment: String?,
    ): SurveyResult {
        val result = runBlocking {
            sendCustomerSurveyDataApiRepository.sendCustomerSurvey(
                action = surveyAction,
                score = score,
                date = DateUtils.convertTimeMillisToDate(timeMillis),
                comment = comment,
            )
        }
        return when (result) {
            // Cached survey data is cleared only after a successful send, so a network error or
            // failure leaves it in place.
            CustomerSurveyRepository.SurveyResult.Success -> {
                customerSurveyCachedDataInteractor.clearCachedData()
                SurveyResult.Success
            }

            CustomerSurveyRepository.SurveyResult.NetworkError ->
                SurveyResult.NetworkError

            is CustomerSurveyRepository.SurveyResult.Error -> {
                exceptionLogger.logException(result.exception)
                SurveyResult.Failed
            }

            CustomerSurveyRepository.SurveyResult.UnknownError ->
                SurveyResult.Failed
        }.exhaustive
    }

    fun dismiss(timeMillis: Long): SurveyResult {
        // The cache is cleared before sending, so a dismissal drops the cached data even if the
        // request then fails.
        customerSurveyCachedDataInteractor.clearCachedData()
        return submitSurvey(
            surveyAction = CustomerSurveyAction.DISMISSED,
            score = null,
            timeMillis = timeMillis,
            comment = null,
        )
    }
}
