/*
 * The state of a connection in the history; the history records store its ordinal.
 */
package com.server.auditor.ssh.client.fragments.history

enum class ConnectionStatus { success, connecting, canceled, failed }
