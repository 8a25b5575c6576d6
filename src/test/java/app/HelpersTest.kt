/*
 * The small helpers with no caller in the app, as public calls: curve math, action dispatch,
 * text-style interpolation, launch attribution and session state.
 */
package app

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import app.curve.CurveMath
import app.curve.CurveTarget
import app.curve.CurveTracker
import app.curve.Sample
import app.input.Action
import app.input.ActionDispatcher
import app.input.PointAction
import app.input.Presenter
import app.input.ToggleAction
import app.session2.SessionHelper
import app.session2.SessionStateProvider
import app.text.Brush
import app.text.GradientBrush
import app.text.TextLayoutUtil
import attribution.AttributionFactory
import graphics.Offset
import kotlinx.coroutines.Job
import model.Session
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import updates.CurveUpdate

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun curveMathFitsVelocitiesPolynomialsAndQueuesUpdates() {
        // The points (0, 1) and (1, 3) lie on y = 1 + 2x, so the expected coefficients are 1 and
        // 2, constant term first.
        assertArrayEquals(floatArrayOf(1f, 2f), CurveMath.fitPolynomial(floatArrayOf(0f, 1f), floatArrayOf(1f, 3f), 2, 1, FloatArray(2)), 1e-4f)
        // A change from 0 to 2 across a span from 0 to 1 gives a velocity of 2.
        assertEquals(2f, CurveMath.computeVelocity(floatArrayOf(0f, 2f), floatArrayOf(0f, 1f), 2, false), 1e-4f)
        val samples = arrayOfNulls<Sample>(1)
        // The sample is written into slot 0 of the given array, keeping its time of 42.
        CurveMath.recordSample(samples, 0, 42L, 1.5f)
        assertEquals(42L, samples[0]!!.time)
        val queued = mutableListOf<Long>()
        val target = object : CurveTarget {
            override val tracker = CurveTracker { _, time -> queued += time }
        }
        // applyAt passes the time 7 on to the target's tracker, which records it.
        CurveMath.applyAt(target, object : CurveUpdate {}, 7L)
        assertEquals(listOf(7L), queued)
        // If the call returns normally, the AssertionError thrown next is not caught by the
        // IllegalArgumentException clause, so the test fails.
        try {
            CurveMath.fitPolynomial(floatArrayOf(), floatArrayOf(), 0, 1, FloatArray(2))
            throw AssertionError("no points must be refused")
        } catch (expected: IllegalArgumentException) {
        }
        try {
            // Both x values are 0, so no line through the points can be fitted and the call must
            // refuse.
            CurveMath.fitPolynomial(floatArrayOf(0f, 0f), floatArrayOf(1f, 2f), 2, 1, FloatArray(2))
            throw AssertionError("repeated x values must be refused")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun actionsReachTheMatchingPresenterCallback() {
        val seen = mutableListOf<Any?>()
        val presenter = object : Presenter {
            override fun onToggle(state: Any?) { seen += "toggle $state" }
            override fun onPointAction(point: Any?) { seen += "point $point" }
        }
        val factory = ActionDispatcher.DefaultFactory()
        // Each dispatch reaches only the callback for its action's kind, in call order, with the
        // action's value.
        factory.create(presenter, object : ToggleAction { override val state = true }).dispatch()
        factory.create(presenter, object : PointAction { override val point = "1,2" }).dispatch()
        assertEquals(listOf("toggle true", "point 1,2"), seen)
        try {
            // An action that is neither a toggle nor a point matches no branch, so dispatch throws
            // NoWhenBranchMatchedException.
            factory.create(presenter, object : Action {}).dispatch()
            throw AssertionError("an unknown action must be refused")
        } catch (expected: NoWhenBranchMatchedException) {
        }
    }

    @Test
    fun textStylesInterpolateAndScaleAlpha() {
        // Each colour is a packed ARGB value shifted into the upper 32 bits of a long; both are
        // fully opaque.
        val black = 0xFF000000L shl 32
        val white = 0xFFFFFFFFL shl 32
        val half = TextLayoutUtil.interpolate(Brush.factory.fromColor(black), Brush.factory.fromColor(white), 0.5f)
        // Both ends are opaque, so the halfway brush keeps alpha 1, and scaling by 0.5 leaves 0.5.
        assertEquals(0.5f, graphics.Color.alpha(TextLayoutUtil.scaleAlpha(half.color, 0.5f)), 0.01f)
        val gradient = TextLayoutUtil.interpolate(
            Brush.factory.create(Offset(0f, 0f), 0f), Brush.factory.create(Offset(10f, 10f), 1f), 0.25f,
        ) as GradientBrush
        // The float arguments 0 and 1, taken at fraction 0.25, give 0.25.
        assertEquals(0.25f, gradient.alpha, 1e-4f)
        // NaN counts as unset, so the fallback's 5 is returned.
        assertEquals(5f, TextLayoutUtil.resolveOrDefault(Float.NaN) { 5f }, 0f)
    }

    @Test
    fun attributionKeepsClickSizePressPointAndPushFlag() {
        val data = AttributionFactory.buildAttribution(
            emptyMap(), emptyMap(), null, null, Rect(10, 20, 110, 70), "title", PointF(1f, 2f),
            null, null, true, Uri.parse("app://x"),
        )
        // Rect(10, 20, 110, 70) gives a width of 110 - 10 = 100 and a height of 70 - 20 = 50.
        assertEquals(100, data.width)
        assertEquals(50, data.height)
        // The press point (1, 2) is kept, so pointY is 2.
        assertEquals(2f, data.pointY, 0f)
        assertEquals(true, data.enabled)
    }

    @Test
    fun sessionStateRunsOnAFreshSupervisorAndNamesAreNullSafe() {
        // The state's coroutine context must hold a Job.
        assertNotNull(SessionStateProvider.currentState().coroutineContext[Job])
        // A null session gives a null name instead of throwing.
        assertNull(SessionHelper.getSafeName(null))
        assertEquals("box", SessionHelper.getSafeName(object : Session { override val name = "box" }))
    }
}
