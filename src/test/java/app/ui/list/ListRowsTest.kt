/*
 * The package picker's rows in a RecyclerView (types, stable ids, plural footers and
 * clicks by position) and the team invitation row's status text and colors.
 */
package app.ui.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.team.ui.TeamMemberInvitationViewHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.TeamMemberInvitationStatus
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import snippets.ContainerListAdapter

/**
 * Each test gets a new instance of this class, so each test gets its own activity, built and
 * resumed under Robolectric so views, layouts and resources work on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ListRowsTest {
    /**
     * The activity is the Context and window for the RecyclerView and the invitation row. setup()
     * takes it through create, start and resume before any view is made.
     */
    private val activity = Robolectric.buildActivity(TerminalActivity::class.java).setup().get()

    @Test
    fun packagePickerShowsEachRowKindAndReportsClicksByPosition() {
        // Collects the adapter positions the listener receives, in the order of the clicks.
        val clicked = mutableListOf<Int>()
        val listener = object : HostGroupInteractListener {
            // Only the position is kept. The onSelection callback is never invoked here.
            override fun onItemInteract(position: Int, onSelection: (Boolean, Long) -> Unit) { clicked += position }
        }
        // There is one row of each of the four kinds. Positions 0 to 3 should therefore give view
        // types 0 to 3, as checked below.
        val rows = arrayListOf(
            TipContainer(), CreatePackageContainer("new"), PackageContainer(PackageItem(7, "Deploy", snippetsCount = 3)),
            TagContainer("prod"),
        )
        val adapter = ContainerListAdapter(rows, listener)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // An exact 720 by 2000 measure, followed by the layout, makes the RecyclerView create and
        // bind a holder for every row. Without it, findViewHolderForAdapterPosition below would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)

        assertEquals(listOf(0, 1, 2, 3), (0 until 4).map { adapter.getItemViewType(it) })
        // The package row's stable id is its PackageItem id, 7.
        assertEquals(7L, adapter.getItemId(2))
        // The tip row and the tag row must get different ids, so stable ids don't collide.
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(3))
        val packageRow = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Deploy", packageRow.findViewById<TextView>(R.id.title).text.toString())
        // A snippetsCount of 3 must come out as the plural footer "3 snippets".
        assertEquals("3 snippets", packageRow.findViewById<TextView>(R.id.footer_text).text.toString())
        assertEquals("prod", list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.title).text.toString())

        // The click goes to clickable_layout inside the row, not to the row view itself. The tag
        // row is clicked before the tip row, so the assert also checks that the order is kept.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.clickable_layout).performClick()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clickable_layout).performClick()
        assertEquals(listOf(3, 0), clicked)
    }

    /**
     * Subclassing TeamMemberInvitationViewHolder gives a holder that can be built on any view.
     */
    private class InvitationRow(view: View) : TeamMemberInvitationViewHolder(view)

    @Test
    fun invitationRowsTellTheStatusAndPickColors() {
        /**
         * The row is built on a bare TextView. Only the status text and color helpers are called
         * on it.
         */
        val row = InvitationRow(TextView(activity))
        assertEquals("Pending", row.getInvitationStatusText(TeamMemberInvitationStatus.PENDING))
        /**
         * false picks primary color 0, and true picks a non-zero color.
         */
        assertEquals(0, row.pickPrimaryColor(false))
        assertNotEquals(0, row.pickPrimaryColor(true))
        /**
         * A null status must give a different text color from PENDING.
         */
        assertNotEquals(row.pickTextColor(null), row.pickTextColor(TeamMemberInvitationStatus.PENDING))
    }
}
