/*
 * Hands the application context to code that has none of its own.
 */
package com.server.auditor.ssh.client.interactors

import android.content.Context

class ContextProvider(private val context: Context)
