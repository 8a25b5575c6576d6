/*
 * Named values of the secure storage: the markers that stand for a disabled PIN code and a
 * disabled lock pattern in the encrypted entries.
 */
package sync.crypto

object CryptoPreferences {

    private val values = mapOf(
        "disabled_pin_code" to "pin_code_disabled",
        "disabled_lock_pattern" to "lock_pattern_disabled"
    )

    /** The value under this name; an unknown name gives an empty value. */
    @JvmStatic
    fun getValue(name: String): String? = values[name] ?: ""

    /** The value under this name, or null for an unknown name. */
    @JvmStatic
    fun getValueOrNull(name: String): String? = values[name]
}
