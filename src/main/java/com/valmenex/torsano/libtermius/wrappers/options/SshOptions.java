/*
 * One SSH connection's settings (session id, host, port, user and credentials) and the way its
 * outcome goes back to whoever started it: the connection-flow listener hears of success, failure,
 * log lines and the host key to confirm, and the connect listener, installed once the terminal is
 * connected, hears of success. Log lines also go to the connection logger.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

import com.valmenex.torsano.libtermius.wrappers.ConnectionLogger;

public class SshOptions {

    /** The side that started the connection (the connection flow). */
    public interface Listener {
        void onSuccess();

        void onFailed(String message);

        void onFailedContainedDetails(String details, int errorCode, int failureCode);

        void onLogMessage(int type, int level, String message);

        /** True accepts the server's host key; it is asked on a network thread. */
        boolean onHostKey(String host, int port, String keyType, String fingerprint);
    }

    /** Told when the connection succeeded, after the terminal session is set up. */
    public interface ConnectListener {
        void onSuccess();
    }

    private final int sessionId;
    private final String host;
    private final int port;
    private final String username;
    private String password;
    private String privateKey;
    private String passphrase;
    private volatile String softwareVersion = "";
    private volatile boolean isCanceled;
    private boolean isConnectionViaSshId;
    private volatile Listener listener;
    private volatile ConnectListener connectListener;
    private volatile ConnectionLogger logger;

    public SshOptions(int sessionId, String host, int port, String username) {
        this.sessionId = sessionId;
        this.host = host;
        this.port = port;
        this.username = username;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPrivateKey(String privateKey, String passphrase) {
        this.privateKey = privateKey;
        this.passphrase = passphrase;
    }

    /** The server's identification line, or empty before the connection. */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion == null ? "" : softwareVersion;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isConnectionViaSshId() {
        return isConnectionViaSshId;
    }

    public void setConnectionViaSshId(boolean connectionViaSshId) {
        isConnectionViaSshId = connectionViaSshId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public ConnectionLogger getLogger() {
        return logger;
    }

    public void setLogger(ConnectionLogger logger) {
        this.logger = logger;
    }

    public void onSuccess() {
        Listener l = listener;
        if (l != null) {
            l.onSuccess();
        }
        ConnectListener c = connectListener;
        if (c != null) {
            c.onSuccess();
        }
    }

    public void onFailed(String message) {
        Listener l = listener;
        if (l != null) {
            l.onFailed(message);
        }
    }

    public void onFailedContainedDetails(String details, int errorCode, int failureCode) {
        Listener l = listener;
        if (l != null) {
            l.onFailedContainedDetails(details, errorCode, failureCode);
        }
    }

    public void onLogMessage(int type, int level, String message) {
        ConnectionLogger log = logger;
        if (log != null) {
            log.log(type, level, message);
        }
        Listener l = listener;
        if (l != null) {
            l.onLogMessage(type, level, message);
        }
    }

    /** With nobody to ask, an unconfirmed host key is rejected. */
    public boolean onHostKey(String keyType, String fingerprint) {
        Listener l = listener;
        return l != null && l.onHostKey(host, port, keyType, fingerprint);
    }
}
