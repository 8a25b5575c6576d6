/*
 * Stand-in for the native SSH library's agent key store: the keys an SSH agent forwarded into a
 * session offers to the remote host. It holds them in Apache MINA SSHD's in-memory agent, which
 * SshClient serves over the forwarded agent channel.
 */
package com.valmenex.torsano.libtermius;

import org.apache.sshd.agent.SshAgent;
import org.apache.sshd.agent.local.AgentImpl;

import java.io.IOException;
import java.security.KeyPair;

public class SshAgentStorage {

    private final AgentImpl agent = new AgentImpl();

    /** Adds a key the agent offers under the given comment. */
    public void addKey(KeyPair keyPair, String comment) throws IOException {
        agent.addIdentity(keyPair, comment);
    }

    /** Drops every key. */
    public void clear() throws IOException {
        agent.removeAllIdentities();
    }

    SshAgent getAgent() {
        return agent;
    }
}
