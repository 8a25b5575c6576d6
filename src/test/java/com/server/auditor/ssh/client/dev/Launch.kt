/*
 * Starts the app from the command line under Robolectric (mvn exec:exec@launch): the launcher
 * activity from the manifest, its visible texts printed (clickable ones in brackets), an optional
 * click on a label (-Dclick=...) and a PNG of the screen (-Dscreenshot=...).
 */
package com.server.auditor.ssh.client.dev

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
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
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Launch {

    @Test
    fun launch() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
        show(activity)
        val click = System.getProperty("click").orEmpty()
        if (click.isNotEmpty()) {
            check(click(activity.window.decorView, click)) { "no clickable '$click'" }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                val nextCls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(nextCls, next).setup().visible().get()
            }
            println("== after click on '$click'")
            show(activity)
        }
        val shot = System.getProperty("screenshot").orEmpty()
        if (shot.isNotEmpty()) {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(shot).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $shot (${bitmap.width}x${bitmap.height})")
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        walk(activity.window.decorView) { view ->
            when {
                view is TextView && view.isShown && view.text.isNotEmpty() ->
                    println("  " + if (view.isClickable) "[${view.text}]" else view.text)
                view is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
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
