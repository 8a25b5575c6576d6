/*
 * The shell-integration scripts typed into zsh and bash. Their bodies are not part of the sources
 * (hidden content), so each types nothing but the line separator.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

internal object ZshShellIntegration : ShellIntegrationScript {
    override val lines: List<String> = emptyList()
}

internal object BashShellIntegration : ShellIntegrationScript {
    override val lines: List<String> = emptyList()
}
