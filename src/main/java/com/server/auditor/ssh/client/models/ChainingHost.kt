/*
 * The hosts a new host is reached through, by id, in order; empty for a direct connection.
 */
package com.server.auditor.ssh.client.models

class ChainingHost(val hostIds: List<Long> = emptyList())
