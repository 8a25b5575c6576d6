/*
 * Models a session log row's bookmark status and whether it can be edited, and picks the matching
 * Compose icon, tint and background. Because the hierarchy is sealed, each when covers both
 * subclasses with no else branch. Editability is checked before bookmark status when choosing the
 * tint and background.
 */
package app.sessionlogs.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.terminal.theme.ThemeColors
import app.ui.color.themedColor
import theme.AppTheme
import ui.icons.AppIcons
import ui.icons.BookmarkFilled
import ui.icons.BookmarkOutline

internal sealed class SessionLogItemBookmarkState(
    // Kept by the base class; subclasses expose their own canEdit.
    private val isEditable: Boolean,
) {

    abstract val canEdit: Boolean

    @Composable
    fun getIcon() = when (this) {
        is Bookmarked -> AppIcons.BookmarkFilled
        is NotBookmarked -> AppIcons.BookmarkOutline
    }

    /**
     * A state that cannot be edited gets the same themed hint tint whether or not it is
     * bookmarked.
     */
    @Composable
    fun getIconTint() = if (canEdit) when (this) {
        is Bookmarked -> Color(ThemeColors.getColorWhite().toULong())
        is NotBookmarked -> AppTheme.colors.iconTint
    } else themedColor(
        lightModeValue = Color(ThemeColors.getColorTextHint().toULong()),
        darkModeValue = Color(ThemeColors.getColorOnPrimary().toULong()),
    )

    /**
     * When not editable, the background ignores bookmark status, and themedColor picks the light
     * or dark value.
     */
    @Composable
    fun getIconBackground() = if (canEdit.not()) themedColor(
        lightModeValue = Color(ThemeColors.getColorRipple().toULong()),
        darkModeValue = Color(ThemeColors.getColorAccent().toULong()),
    ) else when (this) {
        is Bookmarked -> AppTheme.colors.accent
        is NotBookmarked -> themedColor(
            lightModeValue = Color(ThemeColors.getColorStatusBar().toULong()),
            darkModeValue = Color(ThemeColors.getColorHighlight().toULong()),
        )
    }

    /**
     * Only the bookmarked state carries a comment.
     */
    data class Bookmarked(
        override val canEdit: Boolean,
        val comment: String,
    ) : SessionLogItemBookmarkState(canEdit)

    data class NotBookmarked(override val canEdit: Boolean) : SessionLogItemBookmarkState(canEdit)
}
