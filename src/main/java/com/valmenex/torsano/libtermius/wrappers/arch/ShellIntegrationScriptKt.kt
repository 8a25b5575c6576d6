/*
 * Shared shell integration constants: the end marker as ASCII bytes and the carriage-return line
 * separator.
 */
@file:JvmName("ShellIntegrationScriptKt")

package com.valmenex.torsano.libtermius.wrappers.arch

const val END_MARKER_SEQUENCE = ""
val SHELL_INTEGRATION_END_MARKER = END_MARKER_SEQUENCE.toByteArray(Charsets.US_ASCII)

internal const val LINE_SEPARATOR = "\r"
