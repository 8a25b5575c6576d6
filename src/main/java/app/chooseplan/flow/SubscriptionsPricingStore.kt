/*
 * Declares one DataStore per Context that caches subscription pricing in a JSON file, which
 * `SubscriptionsPricingSerializer` reads and writes.
 */
package app.chooseplan.flow

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStore
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionsPricing

/**
 * The `dataStore` delegate keeps a single store per process for this file name, and the empty list
 * means no migrations run.
 */
internal val Context.subscriptionsPricingDataStore by dataStore(
    fileName = "subscriptions_pricing.json",
    serializer = SubscriptionsPricingSerializer,
    // A corrupted file is replaced by empty pricing
    corruptionHandler = ReplaceFileCorruptionHandler { SubscriptionsPricing() },
    produceMigrations = { listOf() }
)
