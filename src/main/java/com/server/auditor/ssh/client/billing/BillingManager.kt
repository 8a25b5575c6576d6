/*
 * The app's billing: the store's billing client, the backend's billing calls, the stored billing
 * state and preferences, and the analytics they report to, held together for the plan screens.
 */
package com.server.auditor.ssh.client.billing

import app.billing.BillingStorage
import app.purchases.BillingPreferences
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

class BillingManager(
    private val billingApi: BillingApi,
    private val billingApiClient: BillingApiClient,
    private val billingStorage: BillingStorage,
    private val billingPreferences: BillingPreferences,
    private val avoAnalytics: AvoAnalytics
)
