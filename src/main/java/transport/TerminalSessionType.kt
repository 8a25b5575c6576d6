/*
 * What a terminal session was opened for: an interactive shell or a snippet run.
 */
package transport

enum class TerminalSessionType { Regular, Snippet }
