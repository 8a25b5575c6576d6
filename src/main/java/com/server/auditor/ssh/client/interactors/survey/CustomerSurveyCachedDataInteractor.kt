/*
 * Holds the survey answer cached in the key-value repository until it is sent; clearing removes
 * it.
 */
package com.server.auditor.ssh.client.interactors.survey

import androidx.core.content.edit
import app.di.KeyValueRepository
import kotlinx.serialization.json.Json

class CustomerSurveyCachedDataInteractor(
    private val keyValueRepository: KeyValueRepository,
    private val json: Json,
) {
    fun clearCachedData() {
        keyValueRepository.edit { remove(CACHED_DATA_KEY) }
    }

    companion object {
        const val CACHED_DATA_KEY = "customer_survey_cached_data"
    }
}
