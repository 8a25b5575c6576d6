/*
 * The app's help pages, opened from the application context.
 */
package com.server.auditor.ssh.client.help

import android.content.Context

class HelpCenter(private val context: Context)
