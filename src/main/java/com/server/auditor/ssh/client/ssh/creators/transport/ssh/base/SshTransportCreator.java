/*
 * Base of the builders of SSH transports: holds the connection's SSH options and the agent
 * options that each transport built from it is given.
 */
package com.server.auditor.ssh.client.ssh.creators.transport.ssh.base;

import com.valmenex.terminal.transport.common.base.SessionTransport;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

public abstract class SshTransportCreator {

    protected final SshOptions mSshOptions;
    protected SshClient.IAgentOptions mAgentOptions;

    protected SshTransportCreator(SshOptions sshOptions) {
        mSshOptions = sshOptions;
    }

    public void setAgentOptions(SshClient.IAgentOptions agentOptions) {
        mAgentOptions = agentOptions;
    }

    public abstract SessionTransport create();
}
