/*
 * The command-line shell detected on a host (the login shell's name). The shell-integration
 * installer has a script only for zsh and bash.
 */
package cli

enum class ShellIntegrationInfo {
    zsh,
    bash,
    unknown;

    companion object {
        /** Maps a shell path or name such as "/usr/bin/zsh" to its value; others give unknown. */
        fun fromShellPath(path: String): ShellIntegrationInfo {
            val name = path.trim().substringAfterLast('/')
            return entries.firstOrNull { it != unknown && it.name == name } ?: unknown
        }
    }
}
