/*
 * Reads and writes the cached subscription pricing as JSON for its DataStore. Unreadable content
 * raises CorruptionException, which the store's corruption handler turns into empty pricing.
 */
package app.chooseplan.flow

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionsPricing
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.json.Json

object SubscriptionsPricingSerializer : Serializer<SubscriptionsPricing> {

    private val json = Json { ignoreUnknownKeys = true }

    override val defaultValue: SubscriptionsPricing = SubscriptionsPricing()

    override suspend fun readFrom(input: InputStream): SubscriptionsPricing =
        try {
            json.decodeFromString(SubscriptionsPricing.serializer(), input.readBytes().decodeToString())
        } catch (e: IllegalArgumentException) {
            // SerializationException is an IllegalArgumentException too.
            throw CorruptionException("Cannot read subscriptions pricing", e)
        }

    override suspend fun writeTo(t: SubscriptionsPricing, output: OutputStream) {
        output.write(json.encodeToString(SubscriptionsPricing.serializer(), t).encodeToByteArray())
    }
}
