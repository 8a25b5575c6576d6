/*
 * A 2D offset in pixels.
 */
package graphics

data class Offset(val x: Float, val y: Float)
