/*
 * The welcome flow's view model; so far only the preference key under which the welcome onboarding
 * is recorded as passed.
 */
package com.server.auditor.ssh.client.ui.auth.welcome.domain

class WelcomeFlowViewModel {
    companion object {
        const val keyPrefOnboarding = "key_pref_onboarding"
    }
}
