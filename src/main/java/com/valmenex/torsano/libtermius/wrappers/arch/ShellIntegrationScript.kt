/*
 * Picks the integration script for a shell type (zsh or bash, otherwise null) and renders the
 * script's lines as bytes.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

import cli.ShellIntegrationInfo

internal sealed interface ShellIntegrationScript {
    val lines: List<String>
    /**
     * Every line, including the last, is followed by a carriage return, so lines ["a", "b"] become
     * "a\rb\r", encoded as UTF-8.
     */
    val bytes: ByteArray get() = lines.joinToString(LINE_SEPARATOR).plus(LINE_SEPARATOR).toByteArray()

    companion object {
        fun forCliType(cliType: ShellIntegrationInfo): ShellIntegrationScript? =
            when (cliType) {
                ShellIntegrationInfo.zsh -> ZshShellIntegration
                ShellIntegrationInfo.bash -> BashShellIntegration
                else -> null
            }
    }
}
