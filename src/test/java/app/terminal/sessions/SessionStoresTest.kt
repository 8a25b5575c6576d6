/*
 * Session stores (D7): program status reports printed by a program reach the store and the
 * formatter's text; a state-5 report removes its id and child rows.
 */
package app.terminal.sessions

import androidx.test.core.app.ApplicationProvider
import app.terminal2.TerminalSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoresTest {

    @Test
    fun printedStatusReachesStoreAndText() {
        val session = TerminalSession(3, 20)
        session.setProgramStatusListener { ProgramStatusStore.applyReport(7, it) }
        val out = "\u001b]9;4;1;0;a;make;Build;\u0007\u001b]9;4;4;0;a/x;;Test;failed\u0007".toByteArray()
        session.writeInput(out, out.size)
        val reports = ProgramStatusStore.statesFlow.value[7]!!
        val top = ProgramStatusFormatter.findPriorityStatus(reports)!!
        assertEquals("a/x", top.id)
        assertEquals("make", ProgramStatusFormatter.getDisplayName(top, reports))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals("Error: failed", ProgramStatusFormatter.getStatusText(context, top))

        val remove = "\u001b]9;4;5;0;a\u0007".toByteArray()
        session.writeInput(remove, remove.size)
        assertNull(ProgramStatusStore.statesFlow.value[7])
    }
}
