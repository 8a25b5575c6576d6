/*
 * The selection menu's copy sends just the private key when the selection holds a valid one,
 * and the whole selection when the key block does not decode.
 */
package app.terminal.actionmode

import android.app.Activity
import app.clipboard.SelectionTouchHandler
import com.server.auditor.ssh.client.R
import java.security.KeyPairGenerator
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import terminal.SelectionCallback
import terminal.TerminalSession
import terminal.TransportSessionTest

@RunWith(RobolectricTestRunner::class)
class TerminalSelectionMenuTest {

    private fun copy(screen: String): String {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val session = TerminalSession(40, 80, 0, 0, TransportSessionTest.LoopTransport(), null)
        val bytes = screen.replace("\n", "\r\n").toByteArray()
        session.terminalEmulator.writeInput(bytes, bytes.size)
        session.terminalEmulator.selectAll()
        val handler = SelectionTouchHandler(activity, object : SelectionCallback {
            override fun onSelectionStart(view: com.valmenex.terminal.view.TerminalView) {}
            override fun onSelectionChanged() {}
            override fun onSelectionEnd() {}
            override fun onPasteRequest(view: com.valmenex.terminal.view.TerminalView, line: Int) {}
        })
        handler.setSession(session)
        var copied = ""
        val menu = TerminalSelectionMenu(activity, activity.window)
        menu.setTouchHandler(handler)
        menu.setListener(object : SelectionListener {
            override fun onTextCopied(i: Int, charSequence: CharSequence) { copied = charSequence.toString() }
            override fun onPasteRequested() {}
            override fun hasClipboardContent() = false
        })
        menu.onMenuItemClick(RoboMenuItem(R.id.copy))
        return copied
    }

    @Test
    fun copyKeepsOnlyAValidPrivateKey() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val body = Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(pair.private.encoded)
        val key = "-----BEGIN PRIVATE KEY-----\n$body\n-----END PRIVATE KEY-----"
        assertEquals(key, copy("$ cat id\n$key\n$ ").trim())

        val broken = "-----BEGIN PRIVATE KEY-----\nnot a key\n-----END PRIVATE KEY-----"
        assertEquals("$ cat id\n$broken\n$", copy("$ cat id\n$broken\n$ ").trim())
    }
}
