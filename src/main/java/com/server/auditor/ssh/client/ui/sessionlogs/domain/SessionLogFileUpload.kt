/*
 * The steps of uploading a session log file, and the error reported when one of them fails.
 */
package com.server.auditor.ssh.client.ui.sessionlogs.domain

enum class SessionLogFileUploadingStep { PREPARE_CHUNKS, REQUEST_UPLOAD_URL, UPLOAD_CHUNK, COMPLETE_UPLOAD }

class SessionLogFileUploadException(message: String) : Exception(message)
