/*
 * The kinds of connection the app opens.
 */
package com.server.auditor.ssh.client.models.connections

enum class ConnectionType { ssh, telnet, local, serial }
