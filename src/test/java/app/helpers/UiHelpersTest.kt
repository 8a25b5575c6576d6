/*
 * Snackbars, the span highlight, the click debouncer, the enum serializer and the profile links.
 */
package app.helpers

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.common.openProfile
import app.ui.common.openUrl
import app.ui.common.shareProfile
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.text.style.CharacterStyle

/**
 * Exercises several small UI helpers inside a real TerminalActivity built by Robolectric, using
 * its content FrameLayout as the snackbar parent. Each test builds its own inputs and checks only
 * what the helper produced: view text and colour, span ranges, click counts, JSON strings, or
 * started intents and dialogs. The one piece of outside state is the environment prefix written to
 * default shared preferences.
 */
@RunWith(RobolectricTestRunner::class)
class UiHelpersTest {
    /**
     * setup() moves the activity through create, start and resume, so its content view exists
     * before findViewById.
     */
    private val activity: Activity = Robolectric.buildActivity(TerminalActivity::class.java).setup().get()
    private val root = activity.findViewById<View>(android.R.id.content) as FrameLayout

    @Test
    fun snackbarsTakeTheirSchemeAndTheVaultOneShowsItsOwnLayout() {
        val error = SnackbarHelper.makeSnackbarFromResource(activity, root, R.string.app_name, Snackbar.LENGTH_SHORT)
        // Looks up the Material library's own message view inside the snackbar layout.
        val text = error.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.app_name), text.text.toString())
        // Error snackbars show white text from the palette, compared as a resolved colour int.
        assertEquals(activity.getColor(R.color.palette_white), text.currentTextColor)

        val vault = SnackbarHelper.makeVaultSuccessSnackbar(activity, root, "Moved", Snackbar.LENGTH_SHORT)
        val layout = vault.view as ViewGroup
        // The vault snackbar hides the standard message view and shows its text in its own
        // success_title view. INVISIBLE still keeps its space in the layout.
        assertEquals(View.INVISIBLE, layout.findViewById<View>(com.google.android.material.R.id.snackbar_text).visibility)
        assertEquals("Moved", layout.findViewById<AppCompatTextView>(R.id.success_title).text.toString())
    }

    @Test
    fun highlightCoversTheFoundTextAndLeavesMissingTextUnstyled() {
        // "cd" starts at index 2 of "abcdef", so the span should cover [2, 4) with an exclusive
        // end.
        val styled = SpanHighlighter.highlight("abcdef", "cd", 0xFF0000FF.toInt(), 0xFFFF0000.toInt())
        // single() fails unless exactly one CharacterStyle span is attached.
        val span = styled.getSpans(0, styled.length, CharacterStyle::class.java).single()
        assertEquals(2, styled.getSpanStart(span))
        assertEquals(4, styled.getSpanEnd(span))
        val paint = TextPaint()
        span.updateDrawState(paint)
        // The span paints through a shader rather than a plain colour.
        assertNotNull(paint.shader)

        val plain = SpanHighlighter.highlight("abcdef", "xy", 0, 0)
        // Text that is not found leaves no span of any type, here with both colours zero.
        assertEquals(0, plain.getSpans(0, plain.length, Any::class.java).size)
    }

    @Test
    fun debouncedClicksRunOncePerInterval() {
        var clicks = 0
        val view = View(activity)
        // Uses a 100 ms interval. The two back-to-back clicks fall in one window, so only the
        // first runs.
        view.setDebouncedClickListener(100) { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        // Waiting 150 ms, longer than the interval, lets the next click through.
        Thread.sleep(150)
        view.performClick()
        assertEquals(2, clicks)
    }

    /**
     * FAST is written under its SerialName "fast", and SLOW keeps its constant name. UNKNOWN is
     * the value the serializer falls back to.
     */
    enum class Mode { @SerialName("fast") FAST, SLOW, UNKNOWN }

    /**
     * Passes the serializer every constant plus the value to return for a name none of them
     * carries.
     */
    object ModeSerializer : AnnotatedEnumSerializer<Mode>(Mode.values(), Mode.UNKNOWN)

    @Serializable
    data class Holder(@Serializable(with = ModeSerializer::class) val mode: Mode)

    @Test
    fun enumSerializerUsesSerialNamesAndFallsBackOnUnknownNames() {
        assertEquals("""{"mode":"fast"}""", Json.encodeToString(Holder.serializer(), Holder(Mode.FAST)))
        assertEquals(Mode.SLOW, Json.decodeFromString(Holder.serializer(), """{"mode":"SLOW"}""").mode)
        /**
         * "gone" matches no name, so decoding yields UNKNOWN instead of throwing.
         */
        assertEquals(Mode.UNKNOWN, Json.decodeFromString(Holder.serializer(), """{"mode":"gone"}""").mode)
    }

    @Test
    fun profileLinksCarryTheEnvironmentPrefixAndFallBackToADialog() {
        // commit() writes synchronously, so the prefix is stored before any link is built.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(SharedPreferencesExtensions.ENVIRONMENT_PREFIX_KEY, "staging.").commit()
        activity.openProfile("alice")
        // The stored prefix ends up at the front of the link's host.
        assertEquals("https://staging.links.example/alice", shadowOf(activity).nextStartedActivity.dataString)
        activity.shareProfile("alice", "box")
        val chooser = shadowOf(activity).nextStartedActivity
        // shareProfile starts a chooser, and the shared text sits in the intent wrapped in its
        // EXTRA_INTENT.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://staging.links.example/alice/box", shared.getStringExtra(Intent.EXTRA_TEXT))

        // No dialog exists yet, so the dialog checked below can only come from openUrl.
        assertNull(ShadowDialog.getLatestDialog())
        // With activity checking on, starting an intent that no activity resolves throws. openUrl
        // has to catch that and fall back to a dialog.
        shadowOf(activity.application).checkActivities(true)
        activity.openUrl("https://nowhere.example/")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
