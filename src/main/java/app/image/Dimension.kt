/*
 * Models one image side as either a positive pixel count or Undefined, the marker Size.ORIGINAL
 * uses for both sides.
 */
package app.image

internal sealed class Dimension {

    /** Specify the image has a fixed dimension size in pixels. */
    class Pixels(val pixels: Int) : Dimension() {
        init {
            require(pixels > 0) { "px must be > 0." }
        }

        /**
         * Pixels compare by value, so sizes built separately still match.
         */
        override fun equals(other: Any?) = this === other || other is Pixels && pixels == other.pixels
        override fun hashCode() = pixels
        override fun toString() = pixels.toString()
    }

    /** Specify the image is undefined. */
    object Undefined : Dimension() {
        override fun toString() = "Dimension.Undefined"
    }
}
