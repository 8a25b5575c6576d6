/*
 * Vault list rows, and the host icon and chain header over real host rows.
 */
package app.vaults.ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.di.AppDatabaseAccess
import app.sync.HostPreloader
import callbacks.VaultActionCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.hostinfo.HostIconUtil.OsModelType
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import hostinfo.presenter.HostIconPresenter
import model.VaultRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VaultRowsTest {

    @Test
    fun vaultRowsShowTitleAccessStateAndRouteClicksOnlyWhenClickable() {
        // Collects the items the adapter passes to onItemClick, in click order.
        val clicked = mutableListOf<VaultItem>()
        val adapter = VaultContainerAdapter(object : VaultActionCallback {
            override fun onItemClick(item: VaultItem) { clicked += item }
        })
        // Team has FullAccess and both flags true. Locked has UpgradeAccess and both flags false.
        val team = VaultItem("Team", true, VaultAccessState.FullAccess, true, VaultRecord("Owner", VaultKeyId(3)))
        val locked = VaultItem("Locked", false, VaultAccessState.UpgradeAccess, false, VaultRecord("Member", VaultKeyId(4)))
        // A header item and a spacing item surround the two vault rows, which gives view types 0,
        // 1, 1, 2.
        adapter.setItems(listOf(VaultHeaderItem, team, locked, VaultSpacingItem))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        // The holders are created and bound by hand, one per position, with no RecyclerView. The
        // FrameLayout only serves as the inflation parent.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }
        }

        assertEquals(listOf(0, 1, 1, 2), (0..3).map { adapter.getItemViewType(it) })
        // A vault row's id is -6449706 plus its VaultKeyId's hashCode, so for vault 3 it depends
        // on VaultKeyId(3).hashCode().
        assertEquals(-6449706L + VaultKeyId(3).hashCode(), adapter.getItemId(1))
        // A position past the end, such as 9, gives -1 instead of throwing.
        assertEquals(-1L, adapter.getItemId(9))
        val teamRow = rows[1].itemView
        assertEquals("Team", teamRow.findViewById<TextView>(R.id.title).text.toString())
        // With full access the upgrade icon is GONE.
        assertEquals(View.GONE, teamRow.findViewById<View>(R.id.upgrade_icon).visibility)
        teamRow.performClick()
        val lockedRow = rows[2].itemView
        assertEquals(View.VISIBLE, lockedRow.findViewById<View>(R.id.upgrade_icon).visibility)
        // With UpgradeAccess the upgrade icon shows, the access badge is INVISIBLE so it keeps its
        // space, and the title is disabled.
        assertEquals(View.INVISIBLE, lockedRow.findViewById<View>(R.id.access_badge).visibility)
        assertFalse(lockedRow.findViewById<View>(R.id.title).isEnabled)
        // The click on the locked row does not reach the callback, so clicked still holds only
        // team.
        lockedRow.performClick()
        assertEquals(listOf(team), clicked)
        // The disabled holder, reused for a clickable vault, is enabled again.
        adapter.onBindViewHolder(rows[2], 1)
        lockedRow.performClick()
        // The reused holder now reports team again and its title is enabled.
        assertEquals(listOf(team, team), clicked)
        assertEquals(true, lockedRow.findViewById<View>(R.id.title).isEnabled)
    }

    @Test
    fun hostIconFollowsTheHostsOsAndTheChainHeaderNamesHostOrGroup() {
        val db = AppDatabaseAccess.getInstance()
        // The host is saved with OsModelType.ubuntu, so the icon lookup has an OS to report.
        val host = HostDBModel("web", "10.0.0.1").apply { osModelType = OsModelType.ubuntu }.also { db.hostDBAdapter.add(it) }
        val icons = mutableListOf<OsModelType>()
        val hosts = mutableListOf<Host?>()
        val titles = mutableListOf<SpannableStringBuilder>()
        // The presenter reports through the callback. Each list records the calls in order, so the
        // asserts can match calls by index.
        val presenter = HostIconPresenter(db.hostDBAdapter, HostPreloader(), object : HostIconPresenter.Callback {
            override fun onOsModelTypeChanged(osModelType: OsModelType) { icons += osModelType }
            override fun onHostChanged(host: Host?) { hosts += host }
            override fun onTitleChanged(title: SpannableStringBuilder) { titles += title }
        })

        // A known host id with kind "host" gives that host's OS icon, ubuntu.
        presenter.updateIconForChain(host.idInDatabase, "host")
        // Id 999 has no row, so the icon is none.
        presenter.updateIconForChain(999, "host")
        // Kind "group" gives the group icon even for a host's id.
        presenter.updateIconForChain(host.idInDatabase, "group")
        // Kind "Host" with a capital H adds nothing to icons, which hold three entries after four
        // calls. The kind match is case-sensitive.
        presenter.updateIconForChain(host.idInDatabase, "Host")
        assertEquals(listOf(OsModelType.ubuntu, OsModelType.none, OsModelType.group), icons)

        // notifyHostChanged loads the host row and passes it on. Missing id 999 yields null.
        presenter.notifyHostChanged(host.idInDatabase)
        presenter.notifyHostChanged(999)
        assertEquals("web", hosts[0]!!.title)
        assertNull(hosts[1])

        // The chain title is "Current host <name>" for a host and "Current group <name> and its
        // hosts" for a group.
        presenter.showChainTitle("web", "host")
        presenter.showChainTitle("prod", "group")
        assertEquals("Current host web", titles[0].toString())
        assertEquals("Current group prod and its hosts", titles[1].toString())
        // Exactly one bold StyleSpan covers only the name "web" in the host title.
        val bold = titles[0].getSpans(0, titles[0].length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("web", titles[0].substring(titles[0].getSpanStart(bold), titles[0].getSpanEnd(bold)))
    }
}
