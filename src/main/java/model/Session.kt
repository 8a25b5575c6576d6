/*
 * A session as the session helpers see it: something with a display name.
 */
package model

interface Session {
    val name: String
}
