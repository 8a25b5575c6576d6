/*
 * Finds a PEM/OpenSSH private key block in copied terminal text and extracts it, joining lines
 * the terminal wrapped and dropping surrounding output.
 */
package app.terminal.actionmode

class PrivateKeyFilter {
    private val block = Regex("-----BEGIN ([A-Z0-9 ]*)PRIVATE KEY-----[\\s\\S]*?-----END \\1PRIVATE KEY-----")

    fun containsPrivateKey(text: CharSequence): Boolean = block.containsMatchIn(text)

    /** The first key block with each line trimmed; the text unchanged when there is none. */
    fun extractPrivateKey(text: String): String {
        val match = block.find(text) ?: return text
        return match.value.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n") + "\n"
    }
}
