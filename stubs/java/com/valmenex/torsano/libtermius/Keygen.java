/*
 * Stand-in for the native SSH library's key tool: tells whether a text is a private key in a
 * format the SSH client reads (PEM or OpenSSH), by decoding it with Apache MINA SSHD.
 */
package com.valmenex.torsano.libtermius;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.util.security.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

public final class Keygen {

    private Keygen() {
    }

    /** True when the text decodes to at least one key pair (a key under a passphrase does not). */
    public static boolean validatePrivateKeyFormat(String privateKey) {
        if (privateKey == null || privateKey.isEmpty()) {
            return false;
        }
        try {
            Iterable<KeyPair> pairs = SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("key"),
                    new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)), FilePasswordProvider.EMPTY);
            return pairs != null && pairs.iterator().hasNext();
        } catch (Exception e) {
            return false;
        }
    }
}
