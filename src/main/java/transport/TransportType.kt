/*
 * The wire a terminal session runs over.
 */
package transport

enum class TransportType { SSH, MOSH, Telnet, Local, Serial }
