/*
 * PLACEHOLDER so the terminal session compiles in this branch: issue 3 owns AppSettings; on merge
 * its version replaces this file. Reads the "post screen text" switch from the default
 * preferences (off unless set).
 */
package com.server.auditor.ssh.client.app

import android.preference.PreferenceManager

class AppSettings private constructor() {
    fun shouldPostScreenText(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(TermiusApplication.getContext())
            .getBoolean("post_screen_text", false)

    companion object {
        private val shared by lazy { AppSettings() }

        @JvmStatic
        fun getInstance(): AppSettings = shared
    }
}
