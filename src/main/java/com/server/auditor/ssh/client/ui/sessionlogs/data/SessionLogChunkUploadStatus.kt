/*
 * Where the upload of one chunk of a session log stands.
 */
package com.server.auditor.ssh.client.ui.sessionlogs.data

enum class SessionLogChunkUploadStatus { PENDING, UPLOADING, UPLOADED, FAILED }
