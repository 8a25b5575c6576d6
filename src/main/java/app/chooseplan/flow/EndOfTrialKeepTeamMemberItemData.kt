/*
 * Row data for one team member, where avatarUri and userFullName are optional but the placeholder
 * resource and initials are required.
 */
package app.chooseplan.flow

import android.net.Uri
import androidx.annotation.DrawableRes

data class EndOfTrialKeepTeamMemberItemData(
    val avatarUri: Uri? = null,
    @DrawableRes val avatarPlaceholderResId: Int,
    val userInitials: String,
    val userEmail: String,
    val userFullName: String = ""
)
