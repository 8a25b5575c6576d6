/*
 * Serializes an enum as a string, using each constant's @SerialName value or, when it has none,
 * its name, and decodes strings it doesn't know to a fallback constant. Subclasses supply the
 * constants and the fallback.
 */
package app.helpers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

abstract class AnnotatedEnumSerializer<T : Enum<T>>(
    values: Array<T>,
    private val defaultValue: T
) : KSerializer<T> {

    private val className = this::class.simpleName!!

    /**
     * Both maps are built at construction from values; if two constants share a serial name,
     * revLookup keeps the later one.
     */
    private val lookup = values.associateWith { serialNameOf(it) }

    private val revLookup = values.associateBy { serialNameOf(it) }

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(className, PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): T {
        val key = decoder.decodeString()
        // An unknown or removed name decodes to defaultValue instead of failing.
        return revLookup[key] ?: defaultValue
    }

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeString(lookup.getValue(value))
    }

    private fun <E : Enum<E>> serialNameOf(e: E): String {
        val annotation = e.javaClass.getField(e.name).getAnnotation(SerialName::class.java)
        // Example: a constant FOO marked @SerialName("foo") maps to "foo", and an unmarked BAR
        // maps to "BAR".
        return annotation?.value ?: e.name
    }
}
