/*
 * Interpolation for values with no in-between: the start below half way, the stop from there on.
 */
package interpolation

object Lerp {
    @JvmStatic
    fun interpolate(start: Any?, stop: Any?, fraction: Float): Any? = if (fraction < 0.5f) start else stop
}
