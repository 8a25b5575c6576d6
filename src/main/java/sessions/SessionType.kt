/*
 * Kind of a session the app keeps: terminal, SFTP or port forwarding.
 */
package sessions

enum class SessionType { Terminal, Sftp, PortForwarding }
