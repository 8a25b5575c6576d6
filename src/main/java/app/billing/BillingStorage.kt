/*
 * The billing state kept on the device, in the insensitive key-value storage.
 */
package app.billing

import app.di.KeyValueRepository

class BillingStorage(private val keyValueRepository: KeyValueRepository)
