/*
 * Operating system of the remote host, as `uname -s` names it; Unknown until detected.
 */
package transport

enum class OsType { Unknown, Linux, Darwin, FreeBSD, OpenBSD, NetBSD, SunOS, Windows }
