/*
 * Builds ShellSessionTransport instances: setters collect PTY options, environment variables and
 * three feature flags, and create() passes these together with the inherited SSH and agent options
 * to a new transport. Flags that were never set stay false, and PTY options and the environment
 * map stay null. Each create() call builds a fresh transport from the values current at that
 * moment.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.torsano.libtermius.PtyOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.ssh.creators.transport.ssh.base.SshTransportCreator;

import java.util.Map;

public class ShellTransportCreator extends SshTransportCreator {

    private PtyOptions mPtyOptions;

    private boolean mIsCanGetOsType;
    private boolean mIsCanParseHistory;
    private boolean mIsShellIntegrationEnabled;

    private Map<String, String> mEnvVariables;

    public ShellTransportCreator(SshOptions sshOptions) {
        super(sshOptions);
    }

    @Override
    public ShellSessionTransport create() {
        ShellSessionTransport sshSessionTransport = new ShellSessionTransport(mSshOptions,
                mAgentOptions, mPtyOptions,
                mIsCanGetOsType, mIsCanParseHistory, mIsShellIntegrationEnabled);
        // Environment variables are applied after construction because the transport takes them
        // through a setter, not its constructor.
        sshSessionTransport.setEnvVariables(mEnvVariables);
        return sshSessionTransport;
    }

    public void setCanGetOsType(boolean canGetOsType) {
        mIsCanGetOsType = canGetOsType;
    }

    public void setCanParseHistory(boolean canParseHistory) {
        mIsCanParseHistory = canParseHistory;
    }

    public void setEnvVariables(Map<String,String> envVariables) {
        mEnvVariables = envVariables;
    }

    public void setPtyOptions(PtyOptions ptyOptions) {
        mPtyOptions = ptyOptions;
    }

    public void setShellIntegrationEnabled(boolean shellIntegrationEnabled) {
        mIsShellIntegrationEnabled = shellIntegrationEnabled;
    }
}
