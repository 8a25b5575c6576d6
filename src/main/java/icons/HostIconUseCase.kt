/*
 * The drawable of a host's icon for its OS type: the OS icon, or the default one.
 */
package icons

import com.server.auditor.ssh.client.hostinfo.HostIconUtil

class HostIconUseCase {
    fun getIcon(osModelType: HostIconUtil.OsModelType?): Int =
        (HostIconUtil.getOsIcon(osModelType) ?: HostIconUtil.DEFAULT_ICON).resId
}
