/*
 * Removes one fixed key from the app storage's key-value repository.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.TermiusStorage

class DeleteTempMarkerCoroutine {
    suspend operator fun invoke() {
        TermiusStorage.getInstance().getKeyValueRepository().edit().remove("/tmp.noacc").apply()
    }
}
