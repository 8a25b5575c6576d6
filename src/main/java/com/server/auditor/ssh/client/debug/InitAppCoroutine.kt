/*
 * Calls the application class's initApp each time it is invoked.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.TermiusApplication

class InitAppCoroutine {
    suspend operator fun invoke() {
        TermiusApplication.initApp()
    }
}
