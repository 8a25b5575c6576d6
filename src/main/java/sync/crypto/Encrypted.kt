/*
 * Marks a String field of an API model that is sent encrypted.
 */
package sync.crypto

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Encrypted
