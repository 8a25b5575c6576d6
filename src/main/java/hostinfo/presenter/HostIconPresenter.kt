/*
 * Looks up hosts by id and pushes icon, host and title updates to a Callback. Each lookup reads
 * every non-deleted host from HostsDBAdapter, converts the list through HostPreloader and then
 * searches it, so nothing is cached between calls. The chain type string picks the path: "host"
 * reports the host's OS model, and "group" reports the group icon type. Titles are spannables that
 * join a localized prefix to the entity name.
 */
package hostinfo.presenter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import app.helpers.SpannableHelper
import app.sync.HostPreloader
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.hostinfo.HostIconUtil.OsModelType
import com.server.auditor.ssh.client.models.Host

class HostIconPresenter(
    private val hostsDBAdapter: HostsDBAdapter,
    private val hostPreloader: HostPreloader,
    private val callback: Callback
) {

    /**
     * Chain type values are compared by exact string equality, so letter case must match.
     */
    private companion object {
        const val HOST = "host"
        const val GROUP = "group"
    }

    private fun notifyOsModelChanged(hostId: Long) {
        // If several hosts share the id, the last one wins
        val currentHost: Host? = hostPreloader
            .convertHosts(hostsDBAdapter.itemListWhichNotDeleted)
            .lastOrNull { host -> host.id == hostId }

        val osModelType = currentHost?.osModelType
        // A missing host and a host without an OS model both fall back to OsModelType.none, so the
        // callback always gets a value.
        if (osModelType != null) {
            callback.onOsModelTypeChanged(osModelType)
        } else {
            callback.onOsModelTypeChanged(OsModelType.none)
        }
    }

    fun notifyHostChanged(hostId: Long) {
        val currentHost: Host? = hostPreloader
            .convertHosts(hostsDBAdapter.itemListWhichNotDeleted)
            .lastOrNull { host -> host.id == hostId }
        // Passes null when no non-deleted host has this id.
        callback.onHostChanged(currentHost)
    }

    /**
     * A chainType other than host or group leaves the callback untouched.
     */
    fun updateIconForChain(hostId: Long, chainType: String) {
        if (chainType == HOST) {
            notifyOsModelChanged(hostId)
        } else if (chainType == GROUP) {
            callback.onOsModelTypeChanged(OsModelType.group)
        }
    }

    fun showChainTitle(entityName: String, chainType: String) {
        val spannable = SpannableHelper.setSpanToSubstring(
            SpannableStringBuilder(entityName),
            entityName,
            StyleSpan(Typeface.BOLD)
        )
        val title: SpannableStringBuilder
        // Any chainType other than host, including unknown values, gets the group title and its
        // closing suffix.
        if (chainType == HOST) {
            title = SpannableStringBuilder(TermiusApplication.getAppContext().getString(R.string.current_host_title))
                .append(" ")
                .append(spannable)
        } else {
            title = SpannableStringBuilder(TermiusApplication.getAppContext().getString(R.string.current_group_title))
                .append(" ")
                .append(spannable)
                .append(" ")
                .append(TermiusApplication.getAppContext().getString(R.string.current_group_title_finish))
        }
        callback.onTitleChanged(title)
    }

    interface Callback {
        fun onOsModelTypeChanged(osModelType: OsModelType)
        fun onHostChanged(host: Host?)
        fun onTitleChanged(title: SpannableStringBuilder)
    }
}
