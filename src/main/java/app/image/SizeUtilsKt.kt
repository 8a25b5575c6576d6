/*
 * Tells whether a size is exactly the ORIGINAL sentinel.
 */
package app.image

internal val Size.isOriginal: Boolean get() = this == Size.ORIGINAL
