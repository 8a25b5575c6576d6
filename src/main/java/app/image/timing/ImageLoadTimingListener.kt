/*
 * Measures Fresco load time: onSubmit records a start time and onFinalImageSet reports the elapsed
 * milliseconds to the optional callback.
 */
package app.image.timing

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener

/**
 * Fresco [com.facebook.drawee.controller.ControllerListener] that measures the
 * wall-clock time between image-load submission and final image delivery.
 *
 * @property timeListener Optional [LoadTimeCallback] that receives the
 *   measured load duration in milliseconds on final-image delivery.
 *   May be `null`.
 */
class ImageLoadTimingListener(
    private val timeListener: LoadTimeCallback?
) : BaseControllerListener<Any>() {

    /** [System.currentTimeMillis] captured when [onSubmit] is invoked. */
    private var startTimestamp: Long = -1L
    /** [System.currentTimeMillis] captured when [onFinalImageSet] is invoked. */
    private var finalTimestamp: Long = -1L

    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
        finalTimestamp = System.currentTimeMillis()
        // Measured from the latest onSubmit, since each submit overwrites the start; a submit at
        // 1000 ms and a final image at 1250 ms report 250.
        val time = finalTimestamp - startTimestamp
        // With a null callback the timestamps are still recorded but nothing is reported.
        timeListener?.onTimeMeasured(time)
    }

    override fun onSubmit(id: String, callerContext: Any?) {
        startTimestamp = System.currentTimeMillis()
    }

}
