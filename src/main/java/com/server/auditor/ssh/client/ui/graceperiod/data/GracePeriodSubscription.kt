/*
 * Defines the two parcelable grace-period subscription kinds, personal and team, that can be saved
 * and passed between screens.
 */
package com.server.auditor.ssh.client.ui.graceperiod.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface GracePeriodSubscription : Parcelable {

    @Parcelize
    object Personal : GracePeriodSubscription

    @Parcelize
    object Team : GracePeriodSubscription
}
