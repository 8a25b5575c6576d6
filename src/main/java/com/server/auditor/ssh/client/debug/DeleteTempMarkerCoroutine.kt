/*
 * Removes one fixed key from the key-value repository obtained through ServiceLocator.
 */
package com.server.auditor.ssh.client.debug

import app.di.ServiceLocator

class DeleteTempMarkerCoroutine {
    suspend operator fun invoke() {
        ServiceLocator.keyValueStorage.remove("/tmp.noacc")
    }
}
