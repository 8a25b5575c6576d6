/*
 * Deletes a snippet: the row is marked deleted so the next sync removes it on the server, and
 * the lists built from the vault are told to reload.
 */
package com.server.auditor.ssh.client.interactors.snippets

import app.di.AppDatabaseAccess
import app.di.ServiceLocator
import app.vaults.VaultsDataSource
import kotlinx.coroutines.withContext
import storage.ModelDeleter

class DeleteSnippetUseCase {

    suspend fun execute(id: Long) {
        withContext(ServiceLocator.backgroundDispatcher) {
            AppDatabaseAccess.getInstance().snippetDBAdapter.getItemByLocalId(id)?.let(ModelDeleter::delete)
        }
        VaultsDataSource.getInstance().notifyChanged()
    }
}
