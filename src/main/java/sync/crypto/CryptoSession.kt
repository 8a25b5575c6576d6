/*
 * One encryption pass over API models: writeModel encrypts the model's @Encrypted fields in place
 * under the session's cryptor; closing the session disposes the cryptor.
 */
package sync.crypto

class CryptoSession(private val annotationCryptor: AnnotationCryptor) : AutoCloseable {

    fun writeModel(model: Any, modelClass: Class<*>) = annotationCryptor.encryptFields(model, modelClass)

    override fun close() = annotationCryptor.close()
}
