/*
 * Pairs a width and a height Dimension, compared by value as a data class.
 */
package app.image

internal data class Size(val width: Dimension, val height: Dimension) {
    companion object {
        /** Specify the image should be decoded at its original size. */
        val ORIGINAL = Size(Dimension.Undefined, Dimension.Undefined)
    }
}
