/*
 * Told how many milliseconds an image load took.
 */
package app.image.timing

fun interface LoadTimeCallback {
    fun onTimeMeasured(time: Long)
}
