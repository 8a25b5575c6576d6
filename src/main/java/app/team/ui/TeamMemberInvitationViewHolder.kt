/*
 * Base ViewHolder for invitation rows that turns an invitation status into display text and theme
 * colors for subclasses to apply. The colors are read from the item view's theme on first use and
 * cached for the holder's lifetime, so subclasses only call the pick methods when binding.
 */
package app.team.ui

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ThemeColorHelper
import app.helpers.getThemeColor
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.TeamMemberInvitationStatus

/**
 * Abstract base class for `RecyclerView.ViewHolder` implementations that
 * display team member invitation data.
 */
internal abstract class TeamMemberInvitationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each color is resolved once per holder, from itemView's context at first access; a theme
     * change afterward does not reach an existing holder.
     */
    private val primaryColor by lazy { resolvePrimaryColor(itemView) }
    private val textColor by lazy { resolveTextColor(itemView) }
    private val secondaryTextColor by lazy { resolveSecondaryTextColor(itemView) }

    private fun resolveTextColor(view: View): Int {
        return ThemeColorHelper.resolveColor(view.context, android.R.attr.textColor)
    }

    private fun resolveSecondaryTextColor(view: View): Int {
        return ThemeColorHelper.resolveColor(view.context, android.R.attr.textColorSecondary)
    }

    private fun resolvePrimaryColor(view: View): Int {
        // The primary color comes from the app's colorPrimary attribute through getThemeColor,
        // while both text colors use framework attributes through ThemeColorHelper.
        return getThemeColor(
            view.context,
            R.attr.colorPrimary,
        )
    }
    /**
     * Returns a localized human-readable description of an invitation status.
     *
     * @param invitationStatus The [TeamMemberInvitationStatus] to translate to text.
     * @return The localized status string for display in the UI.
     */
    fun getInvitationStatusText(invitationStatus: TeamMemberInvitationStatus): String = when (invitationStatus) {
        // The when is used as an expression, so adding a status constant fails compilation until a
        // branch is added here.
        TeamMemberInvitationStatus.PENDING -> itemView.context.getString(R.string.team_member_invitation_stus_pending)
    }

    /**
     * Returns the theme's primary color when [useColor] is `true`, otherwise
     * returns [Color.TRANSPARENT].
     *
     * @param useColor Whether the primary color should be applied.
     * @return The primary accent color or transparent.
     */
    fun pickPrimaryColor(useColor: Boolean): Int = if (useColor) primaryColor else Color.TRANSPARENT

    /**
     * Returns the theme's secondary text color when a status is given, or the
     * default text color when the status is `null`.
     *
     * @param status The current [TeamMemberInvitationStatus]; may be `null`.
     * @return The resolved text color integer.
     */
    fun pickTextColor(status: TeamMemberInvitationStatus?): Int = status?.let { secondaryTextColor } ?: textColor
}
