/*
 * Base class that answers SshClient agent option queries with the enabled flag and agent storage
 * given to its constructor; subclasses supply any remaining members.
 */
package com.valmenex.torsano.libtermius.wrappers.options

import com.valmenex.torsano.libtermius.SshAgentStorage
import com.valmenex.torsano.libtermius.SshClient

internal abstract class AgentOptions(
    private val isEnabled: Boolean,
    private val sshAgentStorage: SshAgentStorage
) : SshClient.IAgentOptions {

    override fun getStorage(): SshAgentStorage = sshAgentStorage

    override fun isEnabled(): Boolean = isEnabled
}
