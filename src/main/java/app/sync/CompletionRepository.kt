/*
 * The terminal's command completions, over the completion table's adapter.
 */
package app.sync

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter

class CompletionRepository(private val completionDBAdapter: CompletionDBAdapter)
