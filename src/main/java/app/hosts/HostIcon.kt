/*
 * A host's icon as a drawable resource (the OS logo or the default host icon).
 */
package app.hosts

import androidx.annotation.DrawableRes

data class HostIcon(@DrawableRes val resId: Int)
