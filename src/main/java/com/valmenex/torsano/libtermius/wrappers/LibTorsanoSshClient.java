/*
 * The app's SSH client for one connection, over the native library's SshClient. connect() runs on
 * a thread of its own: it connects and authenticates with the options' password or key, asks the
 * options to confirm the host key, then opens the PTY shell when shell options are set and tells
 * the shell listener, or else reports itself connected for metadata only. The exec queue (OS, host
 * name, CLI and history probes) runs on extra channels, each command falling back to its
 * alternative when its answer is unusable. Steps and failures go to the connection logger through
 * the options.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.sftp.Sftp;
import com.valmenex.torsano.libtermius.wrappers.arch.CliDetectExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.FetchHistoryExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.OsDetectExecCommand;
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions;
import com.valmenex.torsano.libtermius.wrappers.options.ShellOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import cli.ShellIntegrationInfo;
import client.ClientStateListener;
import timber.log.Timber;
import transport.OsType;

public class LibTorsanoSshClient {

    /** Error ids passed to ClientStateListener.onFailed and the exec commands' onError. */
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_SHELL = 2;
    public static final int ERROR_EXEC = 3;
    public static final int ERROR_SFTP = 4;

    /**
     * Every entry this client logs carries this type; only the level tells its entries apart.
     */
    private static final int LOG_TYPE = 0;
    /**
     * These match the levels ConnectionLogger.Entry describes: 1 for information, 2 for an error.
     */
    static final int LEVEL_INFO = 1;
    static final int LEVEL_ERROR = 2;

    private final SshOptions sshOptions;
    /**
     * Stays null until the connect thread starts, and is volatile because write, resize, close and
     * the exec thread read it from other threads.
     */
    private volatile SshClient client;
    private volatile ShellOptions shellOptions;
    private volatile ClientStateListener stateListener;
    /**
     * Empty by default, so running the queue before one is set runs nothing and the getters find
     * no probe.
     */
    private volatile List<ExecCommand> execCommands = Collections.emptyList();
    private volatile Map<String, String> envVariables;
    private volatile ConnectionLogger logger;
    private volatile Sftp sftp;
    /**
     * Lets onDisconnected reach the listener at most once, whether the shell exits, forceClose
     * runs, or both; fail sets it so a failed connection never later reports a disconnect.
     */
    private final AtomicBoolean isClosedReported = new AtomicBoolean(false);

    public LibTorsanoSshClient(SshOptions sshOptions) {
        this.sshOptions = sshOptions;
        // Both this client and the options must use the same logger from the start, so the
        // constructor goes through setLogger rather than setting the field.
        setLogger(new ConnectionLogger());
    }

    public ShellOptions getShellOptions() {
        return shellOptions;
    }

    public void setShellOptions(ShellOptions shellOptions) {
        this.shellOptions = shellOptions;
    }

    public void setOnClientStateChangedListener(ClientStateListener listener) {
        stateListener = listener;
    }

    public void setExecCommandsQueue(List<ExecCommand> commands) {
        // The list is copied, so later changes to the caller's list do not alter a queue that is
        // already running.
        execCommands = new ArrayList<>(commands);
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        this.envVariables = envVariables;
    }

    public ConnectionLogger getLogger() {
        return logger;
    }

    public void setLogger(ConnectionLogger logger) {
        this.logger = logger;
        sshOptions.setLogger(logger);
    }

    public void connect() throws Exception {
        // Returns at once; success or failure arrives later only through the state and shell
        // listeners.
        Thread thread = new Thread(this::connectNow, "ssh-connect-" + sshOptions.getSessionId());
        thread.setDaemon(true);
        thread.start();
    }

    private void connectNow() {
        SshClient sshClient = new SshClient(sshOptions.getHost(), sshOptions.getPort(), sshOptions.getUsername());
        // Published before any step so that fail, forceClose and dispose can disconnect a
        // connection that is still being set up.
        client = sshClient;
        try {
            sshClient.setPassword(sshOptions.getPassword());
            // The password is always set, but a key is added only when it is non-null and
            // non-empty.
            if (sshOptions.getPrivateKey() != null && !sshOptions.getPrivateKey().isEmpty()) {
                sshClient.addPrivateKey(sshOptions.getPrivateKey(), sshOptions.getPassphrase());
            }
            sshClient.setHostKeyCallback((host, port, keyType, fingerprint) -> {
                log(LEVEL_INFO, "Host key " + keyType + " " + fingerprint);
                // The options decide whether the host key is accepted; the key type and
                // fingerprint are logged before they are asked.
                return sshOptions.onHostKey(keyType, fingerprint);
            });
            log(LEVEL_INFO, "Connecting to " + sshOptions.getHost() + ":" + sshOptions.getPort());
            sshClient.connect();
            sshOptions.setSoftwareVersion(sshClient.getServerVersion());
            log(LEVEL_INFO, "Authenticated as " + sshOptions.getUsername());
        } catch (Exception e) {
            fail(ERROR_CONNECTION, e);
            return;
        }

        // The volatile field is read once, so the check and the shell setup below use the same
        // options even if they are replaced meanwhile.
        ShellOptions options = shellOptions;
        if (options == null) {
            // Without shell options the connection serves metadata and exec channels only, so it
            // reports connected once authenticated.
            notifyConnected();
            return;
        }
        try {
            sshClient.openShell(options.getPtyOptions(), envVariables, options.getAgentOptions(),
                    new ShellOutput(options), exitStatus -> {
                        if (options.getListener() != null) {
                            options.getListener().onShellDisconnected(exitStatus);
                        }
                        notifyDisconnected();
                    });
            // Marks the shell as open; forceClose relies on this to leave the disconnect report to
            // the shell's exit callback.
            options.setRemoteTerminal(sshClient);
            log(LEVEL_INFO, "Shell opened");
        } catch (Exception e) {
            fail(ERROR_SHELL, e);
            return;
        }
        // A shell listener takes the place of onConnected: the state listener hears onConnected
        // here only when the shell has no listener.
        if (options.getListener() != null) {
            options.getListener().onShellConnected();
        } else {
            notifyConnected();
        }
    }

    private void notifyConnected() {
        ClientStateListener listener = stateListener;
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void notifyDisconnected() {
        // Only the first caller flips the flag and goes on; later calls return without notifying.
        if (!isClosedReported.compareAndSet(false, true)) {
            return;
        }
        ClientStateListener listener = stateListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    private void fail(int errorId, Exception e) {
        // A message-less exception still yields text, e.g. a bare NullPointerException is reported
        // as "NullPointerException".
        String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        log(LEVEL_ERROR, message);
        SshClient sshClient = client;
        if (sshClient != null) {
            sshClient.disconnect();
        }
        // Set before the listener is told, so a shell exit during the disconnect above does not
        // also report onDisconnected.
        isClosedReported.set(true);
        ClientStateListener listener = stateListener;
        if (listener != null) {
            // The error code passed here is always 0; only the error id and message vary.
            listener.onFailed(errorId, 0, message);
        }
    }

    private void log(int level, String message) {
        sshOptions.onLogMessage(LOG_TYPE, level, message);
    }

    /** Extra channels can run beside the shell once connected. */
    public boolean canRunMultipleChannels() {
        return isConnected();
    }

    /** Runs the exec queue in order on a thread of its own. */
    public void runExecCommands() {
        requestMetaData(null);
    }

    /** Runs the exec queue, then the callback (if any). */
    public void requestMetaData(Runnable onDone) {
        // One thread runs the commands strictly in queue order, each waiting for the one before;
        // onDone runs after the last even when some failed, since each command's failure is caught
        // inside it.
        Thread thread = new Thread(() -> {
            for (ExecCommand command : execCommands) {
                runExecCommand(command);
            }
            if (onDone != null) {
                onDone.run();
            }
        }, "ssh-exec-" + sshOptions.getSessionId());
        thread.setDaemon(true);
        thread.start();
    }

    private void runExecCommand(ExecCommand command) {
        SshClient sshClient = client;
        ExecCommand current = command;
        // Walks a command and its chain of alternatives: a response the command accepts ends the
        // chain, a rejected one moves to the alternative, and the chain ends when none is left.
        while (current != null) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int status = sshClient.exec(current.getCommand(), output);
                // Output is buffered in full and decoded as UTF-8 before the command judges it
                // together with the exit status.
                if (current.onResponse(status, output.toString(StandardCharsets.UTF_8.name()))) {
                    return;
                }
            } catch (Exception e) {
                log(LEVEL_ERROR, current.getShortName() + " " + e.getMessage());
                current.onError(ERROR_EXEC, -1, String.valueOf(e.getMessage()));
                // An exception ends the whole chain: the alternatives are not tried after a failed
                // exec.
                return;
            }
            current = current.getAlternativeExecCommand();
        }
    }

    /**
     * Returns the first queued command of the given class, or null when the queue holds none.
     */
    private <T extends ExecCommand> T findCommand(Class<T> type) {
        for (ExecCommand command : execCommands) {
            if (type.isInstance(command)) {
                return type.cast(command);
            }
        }
        return null;
    }

    /** The OS reported by the OS probe, matched by name; Unknown before or without it. */
    public OsType getOSType() {
        OsDetectExecCommand command = findCommand(OsDetectExecCommand.class);
        String name = command == null ? null : command.getOsName();
        if (name != null) {
            for (OsType type : OsType.values()) {
                // Case is ignored, so the probe's text need only equal a constant's name in
                // letters; anything else falls through to Unknown.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return OsType.Unknown;
    }

    public ShellIntegrationInfo getCliType() {
        CliDetectExecCommand command = findCommand(CliDetectExecCommand.class);
        return command == null ? ShellIntegrationInfo.unknown : command.getCliType();
    }

    public List<String> getHistoryCommands() {
        FetchHistoryExecCommand command = findCommand(FetchHistoryExecCommand.class);
        return command == null ? Collections.emptyList() : command.getHistoryCommands();
    }

    /** The library's client for this connection, set once connect() has begun. */
    public SshClient getSshClient() {
        return client;
    }

    public boolean isConnected() {
        SshClient sshClient = client;
        return sshClient != null && sshClient.isConnected();
    }

    public void write(byte[] data) {
        SshClient sshClient = client;
        // Bytes written before the connect thread has created the client are dropped silently.
        if (sshClient == null) {
            return;
        }
        try {
            sshClient.write(data);
        } catch (IOException e) {
            // A failed write is only logged; callers get no error.
            Timber.w(e, "SSH write failed");
        }
    }

    public void resizeTerminal(int rows, int columns) throws Exception {
        SshClient sshClient = client;
        if (sshClient != null) {
            sshClient.resize(rows, columns);
        }
    }

    /** Drops the connection at once; listeners hear of the end (once). */
    public void forceClose() throws Exception {
        SshClient sshClient = client;
        if (sshClient != null) {
            sshClient.disconnect();
        }
        ShellOptions options = shellOptions;
        // When a shell was opened, its exit callback reports the end after the disconnect above,
        // so this only reports for connections with no shell.
        if (options == null || options.getRemoteTerminal() == null) {
            notifyDisconnected();
        }
    }

    /** Closes without telling the listeners. */
    public void dispose() {
        // The listener is cleared first, so the shell exit callback triggered by the disconnect
        // finds nobody to tell.
        stateListener = null;
        SshClient sshClient = client;
        if (sshClient != null) {
            sshClient.disconnect();
        }
    }

    /** Opens an SFTP channel on this connection; the result comes back through SftpOptions. */
    public void openSftp() {
        SshClient sshClient = client;
        if (sshClient != null) {
            sshClient.openSftp(new SftpOptions(this));
        }
    }

    public Sftp getSftp() {
        return sftp;
    }

    public void onSftpReady(Sftp fs) {
        // Kept until onDisconnected clears it; getSftp returns null before the channel is ready
        // and after it closes.
        sftp = fs;
        log(LEVEL_INFO, "SFTP ready");
    }

    public void onError(int opType, int errorCode, String message) {
        // The code is turned into text through SftpOptions and logged as an error with the
        // message; the operation type is not logged.
        log(LEVEL_ERROR, SftpOptions.Companion.getErrorByCode(errorCode) + ": " + message);
    }

    public void onDisconnected() {
        sftp = null;
    }

    /** Forwards shell output to the stream currently in the shell options. */
    private static final class ShellOutput extends OutputStream {
        private final ShellOptions options;

        ShellOutput(ShellOptions options) {
            this.options = options;
        }

        @Override
        public void write(int b) throws IOException {
            // A single byte goes through the array path, so both overloads reach the same stream.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The stream is looked up on every write, so replacing it in the options redirects
            // later output; while it is null, output is dropped. Each chunk is flushed at once.
            OutputStream out = options.getOutputStream();
            if (out != null) {
                out.write(b, off, len);
                out.flush();
            }
        }
    }
}
