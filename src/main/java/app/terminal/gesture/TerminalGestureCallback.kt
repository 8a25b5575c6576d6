/*
 * Acts on the gestures TerminalFlingGestureListener recognises on a terminal: scrolls (in-screen
 * or as whole steps), swipes, arrow gestures, taps and raw scroll deltas.
 */
package app.terminal.gesture

import android.view.MotionEvent
import com.server.auditor.ssh.client.ssh.terminal.data.ArrowGestureDirection

interface TerminalGestureCallback {
    /** Returns true when the scroll was handled inside the screen (e.g. by a full-screen app). */
    fun onScrollInScreen(distance: Float, x: Int, y: Int): Boolean

    fun onScrollSteps(steps: Int, fromTouch: Boolean, x: Int, y: Int)

    fun onMultiTouchChanged(active: Boolean)

    fun onSwipeRight()

    fun onSwipeLeft()

    fun onSwipeDown()

    fun onSwipeUp()

    fun onArrowGesture(direction: ArrowGestureDirection)

    fun onSingleTapConfirmed(e: MotionEvent)

    fun onDoubleTap(e: MotionEvent)

    fun onScrollDelta(deltaY: Float, velocityY: Float)
}
