/*
 * A command the SSH client runs on its own exec channel beside the shell. onResponse gets the exit
 * status and the output and tells whether the answer was usable; when it was not, the client runs
 * alternativeExecCommand, if any, in its place. onError hears of a command that could not run.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

abstract class ExecCommand {
    abstract val command: String
    abstract val shortName: String
    abstract val alternativeExecCommand: ExecCommand?

    abstract fun onResponse(status: Int, response: String): Boolean

    open fun onError(type: Int, code: Int, message: String) {}
}
