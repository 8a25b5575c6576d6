/*
 * Asks the host for the user's login shell ($SHELL) and hands the detected shell to the callback
 * (the shell-integration installer); an unusable answer hands on unknown.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

import cli.ShellIntegrationInfo
import java.util.function.Consumer

class CliDetectExecCommand(private val callback: Consumer<ShellIntegrationInfo>) : ExecCommand() {

    @Volatile
    var cliType: ShellIntegrationInfo = ShellIntegrationInfo.unknown
        private set

    override val command: String = "echo \$SHELL\n"
    override val shortName: String = "[CLI Detect Script]"
    override val alternativeExecCommand: ExecCommand? = null

    override fun onResponse(status: Int, response: String): Boolean {
        cliType = if (status == 0) ShellIntegrationInfo.fromShellPath(response) else ShellIntegrationInfo.unknown
        callback.accept(cliType)
        return cliType != ShellIntegrationInfo.unknown
    }

    override fun onError(type: Int, code: Int, message: String) {
        callback.accept(ShellIntegrationInfo.unknown)
    }
}
