/*
 * The kinds of port-forwarding rule: local, remote and dynamic (SOCKS). ruleType is the name the
 * port_forwarding table stores ("Local Rule", ...).
 */
package app.connection

enum class PortForwardingType {
    Local, Remote, Dynamic;

    val ruleType: String get() = "$name Rule"

    companion object {
        fun of(ruleType: String?): PortForwardingType = entries.firstOrNull { it.ruleType == ruleType } ?: Local
    }
}
