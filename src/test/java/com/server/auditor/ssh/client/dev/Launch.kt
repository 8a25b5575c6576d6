/*
 * Starts the app from the command line under Robolectric (mvn exec:exec@launch): the launcher
 * activity from the manifest, the visible texts of each open window (the activity's, then its
 * dialogs and popups in the order they opened; clickable texts in brackets), an optional click on
 * a label (-Dclick=...), after which the windows then open are printed again, and a PNG of the
 * topmost window (-Dscreenshot=...).
 */
package com.server.auditor.ssh.client.dev

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Launch {

    @Test
    fun launch() {
        // Frames follow the looper's clock, so an animation that asks for frames without end
        // (an open menu's) runs for the time settle() gives it instead of for ever.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
        settle()
        show(activity)
        val click = System.getProperty("click").orEmpty()
        if (click.isNotEmpty()) {
            check(windows().asReversed().any { click(it, click) }) { "no clickable '$click'" }
            settle()
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                val nextCls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(nextCls, next).setup().visible().get()
                settle()
            }
            println("== after click on '$click'")
            show(activity)
        }
        val shot = System.getProperty("screenshot").orEmpty()
        if (shot.isNotEmpty()) {
            val root = windows().last()
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(shot).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $shot (${bitmap.width}x${bitmap.height})")
        }
    }

    /**
     * Runs the main looper's clock on, so what a click starts shows, without waiting on endless
     * work: two seconds, then up to ten more while a window that opened is not laid out yet.
     */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        repeat(10) {
            if (windows().all { it.width > 0 }) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }

    /** The root views of the open windows, in the order they were added (the activity's first). */
    private fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isShown }

    /** The activity's window, then the dialogs and popups opened over it. */
    private fun show(activity: Activity) {
        windows().dropWhile { it !== activity.window.decorView }.forEach { window ->
            println("== " + when {
                window === activity.window.decorView -> activity.javaClass.simpleName
                window.javaClass.simpleName == "DecorView" -> "dialog"
                else -> "popup"
            })
            walk(window) { view ->
                when {
                    view is TextView && view.isShown && view.text.isNotEmpty() ->
                        println("  " + if (view.isClickable) "[${view.text}]" else view.text)
                    view is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
                }
            }
        }
    }

    private fun semantics(node: SemanticsNode) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        if (!text.isNullOrEmpty()) println("  " + if (clickable(node) != null) "[$text]" else text)
        node.children.forEach { semantics(it) }
    }

    private fun clickable(node: SemanticsNode?): SemanticsNode? =
        generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun click(root: View, label: String): Boolean {
        var done = false
        walk(root) { view ->
            if (done) return@walk
            if (view is TextView && view.text.toString() == label && view.isShown) done = view.performClick()
            if (view is RootForTest) {
                val node = find(view.semanticsOwner.unmergedRootSemanticsNode, label)
                clickable(node)?.config?.getOrNull(SemanticsActions.OnClick)?.action?.let { done = it() }
            }
        }
        return done
    }

    private fun find(node: SemanticsNode, label: String): SemanticsNode? =
        if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true) node
        else node.children.firstNotNullOfOrNull { find(it, label) }

    private fun walk(view: View, visit: (View) -> Unit) {
        visit(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), visit)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Launch::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
