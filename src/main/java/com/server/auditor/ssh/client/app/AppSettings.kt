/*
 * The user's app settings kept in the default preferences: screen security (no screenshots) and
 * posting the screen text to accessibility.
 */
package com.server.auditor.ssh.client.app

class AppSettings private constructor() {

    private val preferences get() = TermiusStorage.getInstance().insensitiveKeyValueRepository

    fun isScreenSecurityEnabled(): Boolean = preferences.getBoolean("screen_security_enabled", false)

    fun shouldPostScreenText(): Boolean = preferences.getBoolean("post_screen_text", false)

    companion object {
        private val shared by lazy { AppSettings() }

        @JvmStatic
        fun getInstance(): AppSettings = shared
    }
}
