/*
 * The user's billing preferences, in the insensitive key-value storage.
 */
package app.purchases

import app.di.KeyValueRepository

class BillingPreferences(private val keyValueRepository: KeyValueRepository)
