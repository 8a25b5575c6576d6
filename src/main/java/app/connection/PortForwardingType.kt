/*
 * The kinds of port-forwarding rule: local, remote and dynamic (SOCKS).
 */
package app.connection

enum class PortForwardingType { Local, Remote, Dynamic }
