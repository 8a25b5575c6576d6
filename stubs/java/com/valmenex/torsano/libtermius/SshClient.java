/*
 * Stand-in for the native SSH library's client: one SSH connection to a host. It hands the work on
 * to Apache MINA SSHD: connect and authenticate with a password and/or private keys, report the
 * server's host key for confirmation during key exchange, open a PTY shell with environment
 * variables and optional agent forwarding, write to it and resize it, run exec channels, open an
 * SFTP channel, forward ports (local, remote and dynamic), and disconnect.
 */
package com.valmenex.torsano.libtermius;

import com.valmenex.torsano.libtermius.sftp.Sftp;

import org.apache.sshd.agent.local.LocalAgentFactory;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.channel.PtyChannelConfiguration;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.common.SftpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class SshClient {

    /** Agent forwarding for a shell: the keys offered and whether forwarding is on. */
    public interface IAgentOptions {
        SshAgentStorage getStorage();

        boolean isEnabled();
    }

    /** Receives the SFTP handle, or the failure with its operation type and SFTP status code. */
    public interface ISftpOptions {
        void onReady(Sftp fs);

        void onError(int optype, int errcode, String message);

        void onDisconnect();
    }

    /**
     * Asked with the server's host key during key exchange, on the connection's I/O thread;
     * returning false rejects the key and the connection fails.
     */
    public interface IHostKeyCallback {
        boolean onHostKey(String host, int port, String keyType, String fingerprint);
    }

    /** Shell channel events; the exit status is -1 when the server sent none. */
    public interface IShellCallback {
        void onShellClosed(int exitStatus);
    }

    /** Operation type reported to ISftpOptions.onError for a failed SFTP channel open. */
    public static final int SFTP_OP_OPEN = 0;

    private static final long TIMEOUT_MS = 15_000L;

    private final String host;
    private final int port;
    private final String username;
    private final org.apache.sshd.client.SshClient client;
    private String password;
    private final java.util.List<KeyPair> keys = new java.util.ArrayList<>();
    private volatile ClientSession session;
    private volatile ChannelShell shell;

    public SshClient(String host, int port, String username) {
        this.host = host;
        this.port = port;
        this.username = username;
        client = org.apache.sshd.client.SshClient.setUpDefaultClient();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Adds a private key (PEM or OpenSSH text) for public-key authentication. */
    public void addPrivateKey(String privateKey, String passphrase) throws IOException, GeneralSecurityException {
        Iterable<KeyPair> pairs = SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("key"),
                new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)),
                passphrase == null || passphrase.isEmpty() ? FilePasswordProvider.EMPTY : FilePasswordProvider.of(passphrase));
        if (pairs == null) {
            throw new GeneralSecurityException("Unsupported private key");
        }
        for (KeyPair pair : pairs) {
            keys.add(pair);
        }
    }

    public void setHostKeyCallback(IHostKeyCallback callback) {
        client.setServerKeyVerifier((clientSession, remoteAddress, serverKey) ->
                callback.onHostKey(host, port, KeyUtils.getKeyType(serverKey), KeyUtils.getFingerPrint(serverKey)));
    }

    /** Connects and authenticates; throws when either fails. */
    public void connect() throws IOException {
        client.start();
        ClientSession clientSession = client.connect(username, host, port).verify(TIMEOUT_MS).getSession();
        session = clientSession;
        if (password != null && !password.isEmpty()) {
            clientSession.addPasswordIdentity(password);
        }
        for (KeyPair pair : keys) {
            clientSession.addPublicKeyIdentity(pair);
        }
        clientSession.auth().verify(TIMEOUT_MS);
    }

    /** The identification line the server sent, e.g. "SSH-2.0-OpenSSH_9.2". */
    public String getServerVersion() {
        ClientSession clientSession = session;
        return clientSession == null ? null : clientSession.getServerVersion();
    }

    public boolean isConnected() {
        ClientSession clientSession = session;
        return clientSession != null && clientSession.isOpen() && clientSession.isAuthenticated();
    }

    /**
     * Opens the shell; remote output goes to out, and the callback hears of the end on a thread of
     * its own.
     */
    public void openShell(PtyOptions ptyOptions, Map<String, String> env, IAgentOptions agentOptions,
                          OutputStream out, IShellCallback callback) throws IOException {
        PtyChannelConfiguration pty = new PtyChannelConfiguration();
        if (ptyOptions != null) {
            if (ptyOptions.getTerminalType() != null) {
                pty.setPtyType(ptyOptions.getTerminalType());
            }
            pty.setPtyColumns(ptyOptions.getColumns());
            pty.setPtyLines(ptyOptions.getRows());
            pty.setPtyWidth(ptyOptions.getWidth());
            pty.setPtyHeight(ptyOptions.getHeight());
        }
        boolean forwardAgent = agentOptions != null && agentOptions.isEnabled() && agentOptions.getStorage() != null;
        if (forwardAgent) {
            client.setAgentFactory(new LocalAgentFactory(agentOptions.getStorage().getAgent()));
        }
        ChannelShell channel = session.createShellChannel(pty, env);
        channel.setAgentForwarding(forwardAgent);
        channel.setOut(out);
        channel.setRedirectErrorStream(true);
        channel.open().verify(TIMEOUT_MS);
        shell = channel;
        Thread waiter = new Thread(() -> {
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);
            Integer status = channel.getExitStatus();
            callback.onShellClosed(status == null ? -1 : status);
        }, "ssh-shell-" + host);
        waiter.setDaemon(true);
        waiter.start();
    }

    public boolean isShellOpen() {
        ChannelShell channel = shell;
        return channel != null && channel.isOpen();
    }

    public void write(byte[] data) throws IOException {
        ChannelShell channel = shell;
        if (channel == null) {
            throw new IOException("No shell");
        }
        OutputStream in = channel.getInvertedIn();
        in.write(data);
        in.flush();
    }

    public void resize(int rows, int columns) throws IOException {
        ChannelShell channel = shell;
        if (channel == null) {
            throw new IOException("No shell");
        }
        channel.sendWindowChange(columns, rows);
    }

    /** Runs a command on an exec channel of its own; its output goes to out. Returns the exit status, -1 if none. */
    public int exec(String command, OutputStream out) throws IOException {
        try (ChannelExec channel = session.createExecChannel(command)) {
            // The command gets no input: its stdin is at end of file from the start.
            channel.setIn(new ByteArrayInputStream(new byte[0]));
            channel.setOut(out);
            channel.setRedirectErrorStream(true);
            channel.open().verify(TIMEOUT_MS);
            Set<ClientChannelEvent> events = channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), TIMEOUT_MS);
            if (events.contains(ClientChannelEvent.TIMEOUT)) {
                throw new IOException("Timed out: " + command);
            }
            Integer status = channel.getExitStatus();
            return status == null ? -1 : status;
        }
    }

    /** Opens an SFTP channel and reports it, or the failure, to the options. */
    public void openSftp(ISftpOptions options) {
        try {
            options.onReady(new Sftp(SftpClientFactory.instance().createSftpClient(session)));
        } catch (SftpException e) {
            options.onError(SFTP_OP_OPEN, e.getStatus(), e.getMessage());
        } catch (IOException e) {
            options.onError(SFTP_OP_OPEN, 7, String.valueOf(e.getMessage()));
        }
    }

    /** Listens on bindAddress:bindPort here and reaches host:port from the server. */
    public void startLocalPortForwarding(String bindAddress, int bindPort, String host, int port) throws IOException {
        session.startLocalPortForwarding(new SshdSocketAddress(bindAddress, bindPort), new SshdSocketAddress(host, port));
    }

    /** Has the server listen on bindAddress:bindPort and reaches host:port from here. */
    public void startRemotePortForwarding(String bindAddress, int bindPort, String host, int port) throws IOException {
        session.startRemotePortForwarding(new SshdSocketAddress(bindAddress, bindPort), new SshdSocketAddress(host, port));
    }

    /** A SOCKS proxy on bindAddress:bindPort here whose connections go out from the server. */
    public void startDynamicPortForwarding(String bindAddress, int bindPort) throws IOException {
        session.startDynamicPortForwarding(new SshdSocketAddress(bindAddress, bindPort));
    }

    /** Closes the shell, the session (with its forwardings) and the client at once. */
    public void disconnect() {
        ChannelShell channel = shell;
        if (channel != null) {
            channel.close(true);
        }
        ClientSession clientSession = session;
        if (clientSession != null) {
            clientSession.close(true);
        }
        client.stop();
    }
}
