/*
 * Stand-in for the native SSH library's key pair record used for SSH-ID passkeys: the public key
 * line, the private key text (empty when the key lives in hardware) and its passphrase.
 */
package com.valmenex.torsano.libtermius;

public class SshAuthKeyPair {

    private final String publicKey;
    private final String privateKey;
    private final String passphrase;

    public SshAuthKeyPair(String publicKey, String privateKey, String passphrase) {
        this.publicKey = publicKey;
        this.privateKey = privateKey == null ? "" : privateKey;
        this.passphrase = passphrase;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPassphrase() {
        return passphrase;
    }
}
