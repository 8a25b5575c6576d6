/*
 * Base of the string messengers: holds the crypto system wrapper they encrypt through and the
 * optional lazy AES cryptor.
 */
package sync.crypto

abstract class BaseCryptoMessenger(
    protected val cryptoWrapper: CryptoSystemWrapper,
    protected val lazyCryptor: LazyAes256Cryptor?
)
