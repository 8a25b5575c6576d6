/*
 * Adapts a LibTorsanoSshClient to SessionTransport for an interactive SSH shell. The constructor
 * gives the client shell options whose listener forwards the shell-open event to
 * mClientStateChanged, and a queue of exec commands chosen by three feature flags. When the shell
 * opens, the transport reports it, starts a ShellIntegrationInstaller, and runs the queued
 * commands only if the client supports more than one channel. The installer receives
 * notifyOnConnected as its callback, so the connected event for this transport comes from the
 * installer. The installer also wraps the terminal output stream and can hold back user input.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.terminal.transport.common.base.SessionTransport;
import com.valmenex.torsano.libtermius.PtyOptions;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.wrappers.arch.CliDetectExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.FetchHistoryExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.HostNameExecCommand;
import com.valmenex.torsano.libtermius.wrappers.arch.OsDetectExecCommand;
import com.valmenex.torsano.libtermius.wrappers.options.ShellOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import transport.OsType;
import transport.TerminalSessionType;
import transport.TransportType;

import client.ClientStateListener;

import app.terminal.sessions.SnippetExecutionResult;

import app.logging.ErrorLogger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ShellSessionTransport extends SessionTransport {

    /**
     * Every I/O and lifecycle call of this transport is delegated to this one client.
     */
    private LibTorsanoSshClient mShellClient;

    private final ShellIntegrationInstaller mShellIntegrationInstaller;

    private ClientStateListener mClientStateChanged = new ClientStateListener() {
        @Override
        public void onConnected() {
            ShellOptions shellOptions = mShellClient.getShellOptions();
            // Without a remote terminal no shell was opened, so only metadata is reported, once
            // now and again when requestMetaData completes.
            if (shellOptions != null && shellOptions.getRemoteTerminal() != null) {
                notifyOnShellOpened();
                boolean canRunMultipleChannels = mShellClient.canRunMultipleChannels();
                mShellIntegrationInstaller.start(canRunMultipleChannels);
                // The exec queue is sent only when extra channels can run beside the shell;
                // otherwise it is never run from here. Its answers are reported as metadata.
                if (canRunMultipleChannels) {
                    mShellClient.requestMetaData(() -> notifyOnMetadata());
                }
            } else {
                notifyOnMetadata();
                mShellClient.requestMetaData(() -> {
                    notifyOnMetadata();
                });
            }
        }

        @Override
        public void onDisconnected() {
            // The installer is stopped before listeners hear of the end, with finishNow on
            // disconnect and cancel on failure.
            mShellIntegrationInstaller.finishNow();
            notifyOnDisconnected();
        }

        @Override
        public void onFailed(int errorId, int errorCode, String errorMessage) {
            mShellIntegrationInstaller.cancel();
            notifyOnFail(errorId, errorCode, errorMessage);
        }
    };

    public interface IOnShellConnectionStateListener {
        void onShellConnected();

        void onShellDisconnected(int exitCode);
    }

    public ShellSessionTransport(SshOptions sshOptions, SshClient.IAgentOptions agentOptions, PtyOptions ptyOptions,
                                 boolean isCanGetOsType, boolean isCanParseHistory, boolean isShellIntegrationEnabled) {
        super(TransportType.SSH);

        mShellClient = new LibTorsanoSshClient(sshOptions);
        // notifyOnConnected is passed as a method reference, so the installer decides when this
        // transport reports itself connected.
        mShellIntegrationInstaller = new ShellIntegrationInstaller(sshOptions, mShellClient,
                isShellIntegrationEnabled, this::notifyOnConnected);

        IOnShellConnectionStateListener shellConnectionStateListener = new IOnShellConnectionStateListener() {
            @Override
            public void onShellConnected() {
                mClientStateChanged.onConnected();
            }

            @Override
            public void onShellDisconnected(int exitCode) {
                // The exit code is stored on the snippet result registered for this session id,
                // and it is dropped when there is none.
                int sessionId = sshOptions.getSessionId();
                SnippetExecutionResult snippetExecutionResult = SessionManager.getInstance().getSnippetExecutionResult(sessionId);
                if (snippetExecutionResult != null) {
                    snippetExecutionResult.setExitCode(exitCode);
                }
            }
        };
        mShellClient.setShellOptions(new ShellOptions(ptyOptions, agentOptions, shellConnectionStateListener));

        // The queue keeps this order: OS detection, host name, CLI detection, history. For
        // example, with only isCanParseHistory true it holds HostName, CliDetect and FetchHistory.
        List<ExecCommand> execCommandList = new ArrayList<>();
        if (isCanGetOsType) {
            execCommandList.add(new OsDetectExecCommand());
        }
        if (isCanGetOsType || isCanParseHistory || isShellIntegrationEnabled) {
            execCommandList.add(new HostNameExecCommand(sshOptions.getSessionId()));
        }
        if (isCanParseHistory || isShellIntegrationEnabled) {
            // The CLI detection result is handed on to the installer's install method.
            execCommandList.add(new CliDetectExecCommand(mShellIntegrationInstaller::install));
        }
        if (isCanParseHistory) {
            execCommandList.add(new FetchHistoryExecCommand());
        }
        mShellClient.setExecCommandsQueue(execCommandList);

        mShellClient.setOnClientStateChangedListener(mClientStateChanged);
    }

    @Override
    public void connect() throws Exception {
        mShellClient.connect();
    }

    @Override
    public void disconnect() throws Exception {
        // forceClose is used here rather than a graceful close.
        mShellClient.forceClose();
    }

    @Override
    public void dispose() {
        mShellClient.dispose();
    }

    @Override
    public List<String> getHistoryCommands() {
        return mShellClient.getHistoryCommands();
    }

    @Override
    public ConnectionLogger getLogger() {
        return mShellClient.getLogger();
    }

    @Override
    public void setLogger(ConnectionLogger logger) {
        mShellClient.setLogger(logger);
    }

    @Override
    public OsType getOSType() {
        return mShellClient.getOSType();
    }

    public LibTorsanoSshClient getShellClient() {
        return mShellClient;
    }

    @Override
    public String getShellType() {
        return mShellClient.getCliType().name();
    }

    @Override
    public boolean isConnected() {
        // It means that Shell is initialized
        return mShellClient.isConnected() && mShellClient.getShellOptions() != null && mShellClient.getShellOptions().getRemoteTerminal() != null;
    }

    @Override
    protected void notifyOnConnected() {
        super.notifyOnConnected();
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalSessionType type) {}

    @Override
    protected boolean resizeImpl(int col, int row, int xpixel, int ypixel) {
        try {
            // The client takes rows before columns, and the pixel sizes are not passed on; a
            // failure is logged and returned as false.
            mShellClient.resizeTerminal(row, col);
            return true;
        } catch (Exception e) {
            ErrorLogger.INSTANCE.logException(e);
            return false;
        }
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        mShellClient.setEnvVariables(envVariables);
    }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        // The output stream is wrapped by the installer before it is stored in the shell options,
        // which the constructor always sets.
        mShellClient.getShellOptions().setOutputStream(mShellIntegrationInstaller.wrapOutputStream(outputStream));
    }

    @Override
    public void setRenderingSuspender(Consumer<Boolean> renderingSuspender) {
        mShellIntegrationInstaller.setRenderingSuspender(renderingSuspender);
    }

    @Override
    public void write(byte[] data) {
        mShellClient.write(data);
    }

    @Override
    public void writeUserInput(byte[] data) {
        // When holdUserInput returns true the installer keeps the bytes; otherwise they go
        // straight to the shell, while write() always bypasses this check.
        if (!mShellIntegrationInstaller.holdUserInput(data)) {
            mShellClient.write(data);
        }
    }
}
