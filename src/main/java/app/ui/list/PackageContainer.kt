/*
 * Row model wrapping one PackageItem, registered under item type 2.
 */
package app.ui.list

import com.server.auditor.ssh.client.models.PackageItem

data class PackageContainer(val packageItem: PackageItem) : ItemContainer(2)
