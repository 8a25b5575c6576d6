/*
 * Listener type a string cryptor can be given; the cryptors here ignore it.
 */
package crypto

interface CryptorListener
