/*
 * What the SSH client needs to open an interactive shell: PTY and agent options, the listener of
 * the shell's open and close, and the stream the shell output goes to. The client sets the remote
 * terminal once the shell channel is open; until then it is null.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

import com.valmenex.torsano.libtermius.PtyOptions;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.wrappers.ShellSessionTransport;

import java.io.OutputStream;

public class ShellOptions {

    private final PtyOptions ptyOptions;
    private final SshClient.IAgentOptions agentOptions;
    private final ShellSessionTransport.IOnShellConnectionStateListener listener;
    private volatile OutputStream outputStream;
    private volatile Object remoteTerminal;

    public ShellOptions(PtyOptions ptyOptions, SshClient.IAgentOptions agentOptions,
                        ShellSessionTransport.IOnShellConnectionStateListener listener) {
        this.ptyOptions = ptyOptions;
        this.agentOptions = agentOptions;
        this.listener = listener;
    }

    public PtyOptions getPtyOptions() {
        return ptyOptions;
    }

    public SshClient.IAgentOptions getAgentOptions() {
        return agentOptions;
    }

    public ShellSessionTransport.IOnShellConnectionStateListener getListener() {
        return listener;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public Object getRemoteTerminal() {
        return remoteTerminal;
    }

    public void setRemoteTerminal(Object remoteTerminal) {
        this.remoteTerminal = remoteTerminal;
    }
}
