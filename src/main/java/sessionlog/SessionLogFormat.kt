/*
 * Format of a session log file: the raw terminal byte stream or plain text.
 */
package sessionlog

enum class SessionLogFormat { Raw, Text }
