/*
 * Reduces feature toggles to the encryption schema, stored as the enum constant's name string.
 */
package account

import unnamed.BulkAccountV2OuterClass.AccountV2.FeatureToggles

fun FeatureToggles.toFeatureToggles(): FeatureTogglesResponse =
    FeatureTogglesResponse(encryptionSchema = encryptionSchema.name)
