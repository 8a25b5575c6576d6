/*
 * Turns GestureDetector callbacks into terminal actions: drags and flings become whole-row scroll
 * steps, multi-finger flings become swipe events, and with swipe arrows locked a single-finger
 * fling becomes one arrow gesture. Drag and fling distances share one pixel accumulator,
 * accumulateScrollSteps, which divides by the current glyph height and carries the remainder
 * between calls. A fling is animated by a Scroller that a Choreographer frame callback steps,
 * re-posting itself each frame. onDown must begin every gesture, because it clears the accumulator
 * and the sticky multi-touch flag and stops a running fling.
 */
package app.terminal.gesture

import android.content.Context
import android.view.Choreographer
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.Scroller
import com.server.auditor.ssh.client.ssh.terminal.data.ArrowGestureDirection
import kotlin.math.abs
import kotlin.math.max

/**
 * Keeps all gesture-handling state (scrolling, flinging, arrow-key gestures,
 * double-tap) for a terminal session.
 *
 * @param context       Context whose application context creates an internal [Scroller].
 * @param onTerminalGesture  Callback interface that acts on each recognised gesture.
 * @param charHeightPx  Lambda returning the current terminal glyph height
 *                            in pixels — used to convert pixel deltas into row
 *                            offsets.
 * @param isSwipeArrowLocked  Lambda returning `true` when gesture directions
 *                            are emitted as arrow gestures rather than
 *                            scroll movements.
 * @param onFlingFinished Called when a fling animation ends.
 */
internal class TerminalFlingGestureListener(
    context: Context,
    private val onTerminalGesture: TerminalGestureCallback,
    private val charHeightPx: () -> Float,
    private val isSwipeArrowLocked: () -> Boolean,
    private val onFlingFinished: () -> Unit = { },
) : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    // Pixels scrolled but not yet turned into a whole row, carried across drag events and fling
    // frames until onDown or a direction reversal clears them.
    private var accumulatedDelta = 0f
    // Last distance given to accumulateScrollSteps, kept only for its sign so that a reversal can
    // be detected.
    private var lastScrollDelta = 0f
    // Sticky for the rest of the gesture: once any event sees more than one pointer it stays true
    // until the next onDown, so a later one-finger event is still treated as multi-touch.
    private var multiTouchActive = false
    // Gesture start point taken from e1 in onScroll; it is reported with every scroll callback and
    // is the origin of a fling.
    private var lastX = 0
    private var lastY = 0
    // Scroller Y already consumed by the frame callback, so each frame handles only the movement
    // since the previous one.
    private var flingCurrY = 0

    private val choreographer = Choreographer.getInstance()
    private val scroller = Scroller(context.applicationContext)

    /**
     * Choreographer frame callback driving fling animation. Each frame consumes
     * computed scroller offsets and re-posts itself until the scroller finishes.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // The callback returns without re-posting once the animation is over, which ends the
            // loop; onFlingFinished fires only here, so a fling cancelled through stopFling never
            // reports it.
            if (!scroller.computeScrollOffset()) {
                onFlingFinished()
                return
            }
            // Example: with flingCurrY at 500 and the scroller now at 480, the remainder is -20
            // and 20 pixels are offered to the delegate.
            val currYRemainder = scroller.currY - flingCurrY
            flingCurrY = scroller.currY
            // Negated because a positive fling velocity moves currY down, while GestureDetector
            // reports a downward drag as a negative distanceY; this keeps fling and drag deltas on
            // one sign convention.
            val fullScroll = -currYRemainder.toFloat()
            // When the delegate consumes the fling delta, the terminal is not scrolled.
            if (onTerminalGesture.onScrollInScreen(fullScroll, lastX, lastY)) {
                choreographer.postFrameCallback(this)
                return
            }
            // The un-negated remainder is accumulated and the count negated afterward; with a
            // glyph height of 16, a remainder of -20 gives -1 step, leaves -4 pixels, and
            // dispatches 1.
            var fullScrollSteps = accumulateScrollSteps(currYRemainder.toFloat())
            if (fullScrollSteps != 0) {
                fullScrollSteps *= -1
                onTerminalGesture.onScrollSteps(fullScrollSteps, true, lastX, lastY)
            }
            choreographer.postFrameCallback(this)
        }
    }

    /**
     * Called on a fresh gesture (MotionEvent ACTION_DOWN).  Resets accumulation
     * state, passes the current swipe-arrow lock state to the delegate and stops
     * any running fling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        multiTouchActive = false
        accumulatedDelta = 0f
        lastScrollDelta = 0f
        onTerminalGesture.onMultiTouchChanged(isSwipeArrowLocked())
        stopFling()
        return false
    }

    /**
     * Called when the user performs a fling gesture (rapid flick then release).
     * In multi-touch mode directional swipes are dispatched to the delegate.
     * When swipe arrows are locked the dominant direction is dispatched as an
     * arrow gesture; otherwise the vertical velocity drives a fling animation.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val pointerCount = e2.pointerCount
        // A null e1 counts as zero pointers here, so only e2 or the sticky flag can select the
        // multi-touch branch.
        if (e1?.pointerCount ?: 0 > 1 || pointerCount > 1 || multiTouchActive) {
            multiTouchActive = true
            val absVelocityX = abs(velocityX)
            val absVelocityY = abs(velocityY)
            var consumed = true
            // Horizontal wins only when strictly faster, and equal speeds go vertical; velocityX
            // -300 with velocityY 200 gives onSwipeLeft, while zero on both axes reports the fling
            // as unconsumed.
            when {
                absVelocityX > absVelocityY -> when {
                    velocityX > 0 -> onTerminalGesture.onSwipeRight()
                    velocityX < 0 -> onTerminalGesture.onSwipeLeft()
                    else -> consumed = false
                }
                else -> when {
                    velocityY > 0 -> onTerminalGesture.onSwipeDown()
                    velocityY < 0 -> onTerminalGesture.onSwipeUp()
                    else -> consumed = false
                }
            }
            onTerminalGesture.onMultiTouchChanged(multiTouchActive)
            return consumed
        }
        if (isSwipeArrowLocked()) {
            // directionFrom resolves ties toward the vertical axis, and zero velocity on both axes
            // yields UP.
            val direction = directionFrom(velocityX, velocityY)
            onTerminalGesture.onArrowGesture(direction)
            return true
        }
        // A previous fling's callback is removed first so that two callbacks never step the same
        // scroller.
        choreographer.removeFrameCallback(frameCallback)
        // Starting flingCurrY at the scroller's start Y makes the first frame's delta only the
        // movement since the fling began.
        flingCurrY = lastY
        // Int.MIN_VALUE and Int.MAX_VALUE bounds leave the fling unbounded, so it ends only when
        // the scroller decelerates to rest.
        scroller.fling(lastX, lastY, velocityX.toInt(), velocityY.toInt(),
            Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MAX_VALUE)
        choreographer.postFrameCallback(frameCallback)
        return true
    }

    override fun onLongPress(e: MotionEvent) {}

    /**
     * Called on each drag movement. In multi-touch mode the event is swallowed
     * (no scroll action). In single-touch mode the vertical delta is offered to
     * the delegate first and otherwise accumulated and dispatched as scroll
     * steps to the terminal.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // A null e1 counts as one pointer here, unlike onFling where it counts as zero.
        val e1PointerCount = e1?.pointerCount ?: 1
        val e2PointerCount = e2.pointerCount
        if (e1PointerCount > 1 || e2PointerCount > 1 || multiTouchActive) {
            // Multi-finger drags never scroll; they only set the flag and notify the delegate,
            // leaving direction handling to onFling.
            multiTouchActive = true
            onTerminalGesture.onMultiTouchChanged(true)
            return false
        }
        // With arrows locked, a drag is claimed but not scrolled; the arrow is sent by onFling
        // instead.
        if (isSwipeArrowLocked()) return true
        // Taken from the gesture's first event, so every drag callback of one gesture reports the
        // same point; with a null e1 the previous values remain.
        if (e1 != null) {
            lastX = e1.x.toInt()
            lastY = e1.y.toInt()
        }
        // The full distanceY is offered to the delegate; when it consumes it,
        // the terminal is not scrolled.
        if (onTerminalGesture.onScrollInScreen(distanceY, lastX, lastY)) {
            return true
        }
        // The fractional accumulator emits whole-row steps; fractional leftovers
        // stay in `accumulatedDelta` for the next drag event.
        val terminalSteps = accumulateScrollSteps(distanceY)
        // Called even when the count is zero, unlike the fling path, which skips zero counts.
        onTerminalGesture.onScrollSteps(terminalSteps, true, lastX, lastY)
        return true
    }

    override fun onShowPress(e: MotionEvent) {}

    /** Forwards a single confirmed tap to the delegate. */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        onTerminalGesture.onSingleTapConfirmed(e)
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    /** Forwards a double-tap to the delegate. */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        onTerminalGesture.onDoubleTap(e)
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean = true
    /**
     * Clears [accumulatedDelta] whenever the scroll direction reverses, so
     * partial scroll gestures in opposite directions don't cancel each other out.
     */
    private fun resetOnDirectionChange(distance: Float) {
        val last = lastScrollDelta
        // Only a strict sign change clears the accumulator: after +10 then -3, the carried pixels
        // are dropped before -3 is added.
        when {
            distance > 0f && last < 0f -> accumulatedDelta = 0f
            distance < 0f && last > 0f -> accumulatedDelta = 0f
        }
        // A zero distance never resets, but it overwrites the stored sign with 0, so the next
        // nonzero distance is not seen as a reversal.
        lastScrollDelta = distance
    }

    /** Maps a two-dimensional motion vector to the dominant [ArrowGestureDirection]. */
    private fun directionFrom(x: Float, y: Float): ArrowGestureDirection {
        val ax = abs(x)
        val ay = abs(y)
        return if (ax > ay) {
            if (x > 0) ArrowGestureDirection.RIGHT else ArrowGestureDirection.LEFT
        } else {
            if (y > 0) ArrowGestureDirection.DOWN else ArrowGestureDirection.UP
        }
    }

    /** Removes the frame callback and halts any in-progress fling animation. */
    private fun stopFling() {
        choreographer.removeFrameCallback(frameCallback)
        // forceFinished(true) makes isFlinging return false at once; removing the callback alone
        // would leave the scroller unfinished.
        scroller.forceFinished(true)
    }

    /**
     * Converts a raw pixel [distance] into an integer step count by dividing
     * against the current character height.  Excess fractional pixels are carried
     * in [accumulatedDelta] for the next call.
     *
     * @return Signed whole-row scroll steps.
     */
    private fun accumulateScrollSteps(distance: Float): Int {
        resetOnDirectionChange(distance)
        // With a glyph height of 16, 4 carried pixels plus a 30-pixel distance make 34, so 2 steps
        // return and 2 pixels remain; -34 gives -2 steps and keeps -2, since toInt truncates
        // toward zero.
        accumulatedDelta += distance
        // The height is read on every call so that size changes apply at once, and values below 1
        // are clamped to 1, avoiding division by zero.
        val charHeight = max(1f, charHeightPx())
        val steps = (accumulatedDelta / charHeight).toInt()
        accumulatedDelta -= steps * charHeight
        return steps
    }

    /** Cancels any in-progress fling animation. */
    fun cancelFling() = stopFling()

    /** `true` when a fling animation is still running. */
    fun isFlinging(): Boolean = !scroller.isFinished

    /**
     * Forwards an externally-generated scroll delta to the delegate, bypassing
     * gesture recognition.
     */
    fun dispatchScrollDelta(deltaY: Float, velocityY: Float) {
        // Leaves the accumulator, multi-touch flag and fling state untouched.
        onTerminalGesture.onScrollDelta(deltaY, velocityY)
    }
}
