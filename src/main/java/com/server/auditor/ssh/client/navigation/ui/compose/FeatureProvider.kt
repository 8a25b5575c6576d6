/*
 * The feature switches the Compose screens read; featureProviderState gives the preferences file
 * that holds them.
 */
package com.server.auditor.ssh.client.navigation.ui.compose

import android.content.Context
import android.content.SharedPreferences

class FeatureProvider(private val state: SharedPreferences)

fun featureProviderState(context: Context): SharedPreferences =
    context.getSharedPreferences("feature_provider", Context.MODE_PRIVATE)
