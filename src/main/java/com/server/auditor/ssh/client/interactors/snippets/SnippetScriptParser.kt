/*
 * Parses a snippet's stored script structure, a JSON list of runs ({"type", "content"}), into the
 * runs the snippet rows style; a missing or unreadable structure gives null.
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
