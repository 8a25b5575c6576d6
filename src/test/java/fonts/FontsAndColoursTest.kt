/*
 * Fonts and colours (D8): the symbol fonts load from the assets once per path, a missing asset
 * fails, and the session's colour scheme reaches the emulator (its colour query replies).
 */
package fonts

import androidx.test.core.app.ApplicationProvider
import app.terminal.theme.TerminalColorScheme
import app.terminal2.TerminalSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Checks the font loader against the app's real assets and the terminal session's reply to a
 * colour query. Loading one path twice must return the very same typeface, and a missing path must
 * throw. Setting a colour scheme must change what the emulator writes back through the pty writer.
 */
@RunWith(RobolectricTestRunner::class)
class FontsAndColoursTest {

    @Test
    fun symbolFontsLoadOncePerPath() {
        val assets = ApplicationProvider.getApplicationContext<android.content.Context>().assets
        val first = FontLoader.getTypeface(assets, "fonts/NotoSansSymbols2-Regular.ttf")
        // assertSame checks identity, so loading must be cached per path; an equal but separate
        // object would fail.
        assertSame(first, FontLoader.getTypeface(assets, "fonts/NotoSansSymbols2-Regular.ttf"))
        // A second symbol font path only has to load without throwing.
        FontLoader.getTypeface(assets, "fonts/NotoSansSymbols-Regular.ttf")
    }

    @Test(expected = RuntimeException::class)
    fun missingFontAssetFails() {
        FontLoader.getTypeface(ApplicationProvider.getApplicationContext<android.content.Context>().assets, "fonts/none.ttf")
    }

    @Test
    fun colourSchemeReachesTheEmulator() {
        val replies = StringBuilder()
        val session = TerminalSession(2, 10)
        session.setPtyWriter { replies.append(String(it)) }
        session.setColorScheme(TerminalColorScheme().apply { setForeground(0xFF112233.toInt()) })
        // OSC 10 with "?" asks for the foreground colour and is ended by BEL.
        val query = "\u001b]10;?\u0007".toByteArray()
        session.writeInput(query, query.size)
        // Each 8-bit channel is widened to 16 bits by repeating it, so 0x11 becomes 1111. The
        // reply ends with ESC backslash rather than the BEL the query used.
        assertEquals("\u001b]10;rgb:1111/2222/3333\u001b\\", replies.toString())
    }
}
