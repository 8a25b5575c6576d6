/*
 * The data shared with the app from outside, read through the application context, with its
 * marks kept in the insensitive key-value store.
 */
package com.server.auditor.ssh.client.interactors

import android.content.Context
import app.di.KeyValueRepository

class SharedDataInteractor(
    private val context: Context,
    private val keyValueRepository: KeyValueRepository
)
