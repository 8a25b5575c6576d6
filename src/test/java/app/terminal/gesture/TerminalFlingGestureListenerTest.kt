/*
 * Gestures (D6): a drag turns into whole scroll steps by the cell height, and a fling keeps
 * scrolling frame by frame until it ends; with arrows locked a fling is an arrow gesture.
 */
package app.terminal.gesture

import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.server.auditor.ssh.client.ssh.terminal.data.ArrowGestureDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TerminalFlingGestureListenerTest {
    private val steps = mutableListOf<Int>()
    private val arrows = mutableListOf<ArrowGestureDirection>()
    private var finished = false
    private var locked = false

    private val callback = object : TerminalGestureCallback {
        override fun onScrollInScreen(distance: Float, x: Int, y: Int) = false
        override fun onScrollSteps(steps: Int, fromTouch: Boolean, x: Int, y: Int) { this@TerminalFlingGestureListenerTest.steps += steps }
        override fun onMultiTouchChanged(active: Boolean) {}
        override fun onSwipeRight() {}
        override fun onSwipeLeft() {}
        override fun onSwipeDown() {}
        override fun onSwipeUp() {}
        override fun onArrowGesture(direction: ArrowGestureDirection) { arrows += direction }
        override fun onSingleTapConfirmed(e: MotionEvent) {}
        override fun onDoubleTap(e: MotionEvent) {}
        override fun onScrollDelta(deltaY: Float, velocityY: Float) {}
    }

    private val listener = TerminalFlingGestureListener(
        ApplicationProvider.getApplicationContext(), callback, { 20f }, { locked }, { finished = true },
    )

    private fun event(y: Float): MotionEvent {
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100f, y, 0)
    }

    @Test
    fun dragAndFlingScroll() {
        listener.onDown(event(500f))
        listener.onScroll(event(500f), event(450f), 0f, 50f)
        assertEquals(listOf(2), steps)
        steps.clear()
        assertTrue(listener.onFling(event(500f), event(300f), 0f, -3000f))
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(steps.isNotEmpty() && steps.all { it > 0 })
        assertTrue(finished)
    }

    @Test
    fun lockedArrowsTurnAFlingIntoAnArrow() {
        locked = true
        listener.onFling(event(500f), event(300f), 100f, -3000f)
        assertEquals(listOf(ArrowGestureDirection.UP), arrows)
    }
}
