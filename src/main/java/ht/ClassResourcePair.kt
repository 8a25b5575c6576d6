/*
 * Two values shown together, such as a key type and the footer that goes with it.
 */
package ht

data class ClassResourcePair<A, B>(val first: A, val second: B)
