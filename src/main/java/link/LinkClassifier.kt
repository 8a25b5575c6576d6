/*
 * Sorts a URL string into a Link case, taking the scheme from java.net.URI or, if parsing fails,
 * from a regex fallback, and sending file schemes to buildLink for host and path. isSessionHost
 * then checks a File link's host against localhost and a given set of session hosts.
 */
package link

import java.net.URI
import java.net.URISyntaxException

/**
 * Classifies URLs into file, open, or copy-only links.
 *
 *  - www.-style strings → [Link.Open] with an empty scheme
 *  - file: URLs with a path → [Link.File], other file: URLs → [Link.CopyOnly]
 *  - http, https, mailto and ssh → [Link.Open]
 *  - other schemes → [Link.CopyOnly]
 */
object LinkClassifier {

    private val safeSchemes = setOf("http", "https", "mailto", "ssh")

    fun classify(url: String): Link {
        // www.-style shorthands are opened without a scheme
        if (url.startsWith("www.", ignoreCase = true)) {
            return Link.Open(url, scheme = "")
        }

        // Parse scheme
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            null
        }

        // If URI throws or finds no scheme, extractScheme is used instead: ssh:a b fails to parse
        // because of its space, yet still yields ssh and so an Open link.
        val scheme = uri?.scheme ?: extractScheme(url)
        val lowerScheme = scheme.lowercase()

        return when {
            lowerScheme == "file" -> buildLink(url, uri)
            lowerScheme in safeSchemes -> Link.Open(url, lowerScheme)
            else -> Link.CopyOnly(url, lowerScheme)
        }
    }

    private fun buildLink(url: String, uri: URI?): Link {
        // An unparseable file URL, or an opaque one such as file:notes whose URI path is null,
        // becomes CopyOnly.
        val path = uri?.path ?: ""
        if (uri == null || path.isEmpty()) {
            return Link.CopyOnly(url, scheme = "file")
        }
        // Without a parsed host, take it from the authority, dropping user info and port
        val host = uri.host ?: run {
            val auth = uri.authority ?: ""
            // substringAfter and substringBefore return the whole string when the delimiter is
            // absent, so authority u@my_host:22 gives my_host and a bare my_host stays as it is.
            auth.substringAfter('@').substringBefore(':')
        }
        return Link.File(url, host, path)
    }

    /**
     * Checks if a file link's host is known to this client.
     * A host is known if:
     *  - it is empty or "localhost"
     *  - it matches one of the provided session hostnames (case-insensitive,
     *    ignoring surrounding whitespace and trailing dots)
     */
    fun isSessionHost(link: Link.File, sessionHosts: Collection<String?>): Boolean {
        // trimEnd removes every trailing dot, so host " H.. " becomes H and matches a candidate h.
        val host = link.host.trim().trimEnd('.')
        if (host.isEmpty() || host.equals("localhost", ignoreCase = true)) return true

        if (sessionHosts.isEmpty()) return false

        return sessionHosts.any { candidate ->
            candidate != null && candidate.trim().trimEnd('.').equals(host, ignoreCase = true)
        }
    }

    private val schemePattern = Regex("^[A-Za-z][A-Za-z0-9+.-]*$")

    /** Extracts the scheme without URI parsing. */
    private fun extractScheme(url: String): String {
        val colon = url.indexOf(':')
        if (colon <= 0) return ""
        val candidate = url.substring(0, colon)
        return if (schemePattern.matches(candidate)) candidate else ""
    }
}
