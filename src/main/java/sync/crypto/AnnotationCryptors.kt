/*
 * Pairs a remote cryptor with team cryptors; close runs the team close in a finally block, so it
 * still happens if the first close throws.
 */
package sync.crypto

/**
 * Remote annotation cryptor together with the team annotation cryptors; closing it closes both.
 */
data class AnnotationCryptors(
  val remoteAnnotationCryptor: AnnotationCryptor,
  val teamAnnotationCryptors: TeamCryptors
) : AutoCloseable {

  override fun close() {
    try {
      remoteAnnotationCryptor.close()
    } finally {
      teamAnnotationCryptors.close()
    }
  }
}
