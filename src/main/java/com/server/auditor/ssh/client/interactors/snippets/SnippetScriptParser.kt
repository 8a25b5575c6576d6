/*
 * Parses a snippet's stored script structure, a JSON list of runs ({"type", "content"}), into the
 * runs the snippet rows style; a missing or unreadable structure gives null. The structure is made
 * from the script text, where a variable is written {{ name }}; its VARIABLE runs are the values
 * to ask, and fill puts the values given in their place.
 */
package com.server.auditor.ssh.client.interactors.snippets

import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class SnippetScriptParser {

    @Serializable
    data class ScriptSpan(val type: SnippetScriptStructureType, val content: String)

    companion object {
        private val json = Json { ignoreUnknownKeys = true }
        private val variablePattern = Regex("\\{\\{\\s*([A-Za-z0-9_]+)\\s*\\}\\}")

        /** The structure of [script]: its text and variable runs, or null when it has no variable. */
        @JvmStatic
        fun structure(script: String?): String? {
            if (script == null || !variablePattern.containsMatchIn(script)) return null
            val spans = mutableListOf<ScriptSpan>()
            var end = 0
            variablePattern.findAll(script).forEach {
                if (it.range.first > end) spans += ScriptSpan(SnippetScriptStructureType.TEXT, script.substring(end, it.range.first))
                spans += ScriptSpan(SnippetScriptStructureType.VARIABLE, it.groupValues[1])
                end = it.range.last + 1
            }
            if (end < script.length) spans += ScriptSpan(SnippetScriptStructureType.TEXT, script.substring(end))
            return json.encodeToString(ListSerializer(ScriptSpan.serializer()), spans)
        }

        /** The names of the structure's variables, each once. */
        @JvmStatic
        fun variables(scriptStructure: String?): List<String> =
            parse(scriptStructure).orEmpty().filter { it.type == SnippetScriptStructureType.VARIABLE }.map { it.content }.distinct()

        /** The script with [values] in place of its variables. */
        @JvmStatic
        fun fill(scriptStructure: String?, values: Map<String, String>): String =
            parse(scriptStructure).orEmpty().joinToString("") { if (it.type == SnippetScriptStructureType.VARIABLE) values[it.content].orEmpty() else it.content }

        @JvmStatic
        fun parse(scriptStructure: String?): List<ScriptSpan>? {
            if (scriptStructure.isNullOrBlank()) return null
            return try {
                json.decodeFromString(ListSerializer(ScriptSpan.serializer()), scriptStructure)
            } catch (e: SerializationException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }

    /** True when the snippet's script structure holds a variable to be asked before it runs. */
    fun hasVariables(snippet: SnippetItem): Boolean =
        parse(snippet.scriptStructure)?.any { it.type == SnippetScriptStructureType.VARIABLE } == true
}
