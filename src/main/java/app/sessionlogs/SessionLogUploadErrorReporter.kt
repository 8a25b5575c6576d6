/*
 * Reports a failed session log upload as a captured exception. Inside the scope callback, it adds
 * a breadcrumb holding the upload step, the error cause and caller-supplied attributes, plus an
 * optional text attachment. Callers fill an ErrorContext through a builder lambda, and its
 * attribute map is read once before capture and written entry by entry into the breadcrumb data.
 */
package app.sessionlogs

import analytics.AnalyticsTags
import app.di.ForegroundState
import com.server.auditor.ssh.client.ui.sessionlogs.domain.SessionLogFileUploadException
import com.server.auditor.ssh.client.ui.sessionlogs.domain.SessionLogFileUploadingStep
import io.sentry.Attachment
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.IScope
import app.logging.ErrorLogger
import reporting.SentryEventFactory

object SessionLogUploadErrorReporter {

   fun reportUploadError(
        uploadingStep: SessionLogFileUploadingStep,
        errorCause: String,
        attachmentContent: String = "",
        context: ErrorContext.() -> Unit = {}
    ) {
        // The lambda runs against a fresh ErrorContext, so attributes never carry over between
        // reports.
        val errorContext = ErrorContext().apply(context)
        val attributes = errorContext.getAttributes()
        ErrorLogger.captureException(
            SessionLogFileUploadException(errorCause)
        ) {
            attachToScope(uploadingStep, errorCause, attributes, attachmentContent, it)
        }
   }

   private fun attachToScope(
       step: SessionLogFileUploadingStep,
       errorCause: String,
       uploadErrorAttributes: Map<String, Any>,
       attachmentContent: String,
       scope: IScope,
   ) {

       scope.addBreadcrumb(
            buildErrorEvent(
                step = step,
                errorCause = errorCause,
                uploadErrorAttributes = uploadErrorAttributes
            )
       )

       // Blank content, including the default empty string, adds no attachment.
       if (!attachmentContent.isBlank()) {
           scope.addAttachment(buildAttachment(attachmentContent))
       }
   }

   private fun buildErrorEvent(
        step: SessionLogFileUploadingStep,
        errorCause: String,
        uploadErrorAttributes: Map<String, Any>
    ): Breadcrumb {
        val event = SentryEventFactory.createBreadcrumb(
            title = "Session Log File Upload",
            featureTag = AnalyticsTags.SessionLogs.UPLOAD
        )
        event.setLevel(SentryLevel.ERROR)

        // Fixed keys are set before the caller attributes, so an attribute using the same key,
        // such as error_cause, would replace the fixed value.
        event.setData("is_app_in_foreground", ForegroundState.isAppInForeground())
        event.setData("error_cause", errorCause)
        event.setData("uploading_step", step.name)
        uploadErrorAttributes.entries.forEach { (key, value) ->
            event.setData(key, value)
        }

        return event
    }

   private fun buildAttachment(folderChunkListJson: String): Attachment {
        // The content is sent as UTF-8 bytes with a plain-text type under a fixed file name.
        val fileContent = folderChunkListJson.toByteArray(Charsets.UTF_8)
        val fileName = "session_log_file_uploading.log"
        return Attachment(fileContent, fileName, "text/plain")
   }

   /**
    * Collects attributes under fixed keys; calling a setter again replaces the earlier value.
    */
   class ErrorContext {

       private val attributes = mutableMapOf<String, Any>()

       /**
        * Returns the live backing map rather than a copy, so later setter calls remain visible
        * through it.
        */
       fun getAttributes(): Map<String, Any> = attributes

       fun setChunksCount(count: Int) {
           attributes["chunks_count"] = count
       }

       fun setUploadedChunksCount(count: Int) {
           attributes["uploaded_chunks_count"] = count
       }

       fun setFailedChunksCount(count: Int) {
           attributes["failed_chunks_count"] = count
       }

       fun setLastConnectionRemoteId(id: Long) {
           attributes["last_connection_remote_id"] = id
       }

       fun setSessionLogRemoteId(id: Long) {
           attributes["session_log_remote_id"] = id
       }

       fun setWorkerElapsedTime(time: String) {

           attributes["worker_elapsed_time"] = time
       }

       fun setUploadingAttemptCount(count: Int) {
           attributes["uploading_attempt_count"] = count
       }

       /**
        * Stores a nested map under perform_action, so this method and setPerformAction overwrite
        * each other and whichever runs last wins; is_log_file_exists is added only when non-null.
        */
       fun putConflictResolution(
           isConflictResolved: Boolean,
           isLastConnectionDeleted: Boolean,
           isLogFileDeleted: Boolean,
           isLogFileExists: Boolean?
       ) {
           // For example, resolved=false, lastDeleted=true, fileDeleted=false and exists=null give
           // the status Cannot resolve conflict, two boolean flags and no is_log_file_exists
           // entry.
           val resolutionData = buildMap<String, Any> {
               val statusText = when {
                   isConflictResolved -> "Conflict resolved successfully"
                   else -> "Cannot resolve conflict"
               }

               put("conflict_resolution_status", statusText)

               put("is_last_connection_deleted", isLastConnectionDeleted)
               put("is_log_file_deleted", isLogFileDeleted)

               isLogFileExists?.let {
                   put("is_log_file_exists", it)
               }
           }
           attributes["perform_action"] = resolutionData
       }

       fun setPerformAction(action: String) {
           attributes["perform_action"] = action
       }

   }

}
