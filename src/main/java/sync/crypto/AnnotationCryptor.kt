/*
 * Encrypts, in place, the @Encrypted String fields a model class declares, through a string
 * cryptor. A field the cryptor fails on goes to the error collector when one is set, otherwise the
 * write throws IllegalStateException. close disposes the cryptor.
 */
package sync.crypto

import cipher.StringCryptor
import com.server.auditor.ssh.client.synchronization.CryptoErrorCollector

class AnnotationCryptor(private val cryptor: StringCryptor) : AutoCloseable {

    private var errorCollector: CryptoErrorCollector? = null

    fun setErrorCollector(cryptoErrorCollector: CryptoErrorCollector) {
        errorCollector = cryptoErrorCollector
    }

    fun encryptFields(model: Any, modelClass: Class<*>) {
        for (field in modelClass.declaredFields) {
            if (!field.isAnnotationPresent(Encrypted::class.java) || field.type != String::class.java) continue
            field.isAccessible = true
            val plain = field.get(model) as String? ?: continue
            val cipher = cryptor.encryptString(plain)
            when {
                cipher != null -> field.set(model, cipher)
                errorCollector != null -> errorCollector?.onCryptoError(model, field.name)
                else -> throw IllegalStateException("Cannot encrypt ${modelClass.simpleName}.${field.name}")
            }
        }
    }

    override fun close() {
        cryptor.dispose()
    }
}
