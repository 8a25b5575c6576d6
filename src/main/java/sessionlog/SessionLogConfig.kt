/*
 * Where and how a session's output is logged: the log file path, the key entropy the log is
 * tied to, and the format.
 */
package sessionlog

class SessionLogConfig(
    val fileName: String,
    val keyEntropy: ByteArray?,
    val format: SessionLogFormat,
)
