/*
 * Builds JNCryptor's PasswordKey (a derived key paired with the salt it came from) for callers
 * outside the library: the library's own constructor is package-private.
 */
package org.cryptonode.jncryptor;

import javax.crypto.SecretKey;

public final class PasswordKeys {
    private PasswordKeys() {
    }

    public static PasswordKey of(SecretKey key, byte[] salt) {
        return new PasswordKey(key, salt);
    }
}
