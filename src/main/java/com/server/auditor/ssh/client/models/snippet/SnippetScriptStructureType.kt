/*
 * The kinds of run in a parsed snippet script: plain text, or a variable the user fills in.
 */
package com.server.auditor.ssh.client.models.snippet

enum class SnippetScriptStructureType { TEXT, VARIABLE }
