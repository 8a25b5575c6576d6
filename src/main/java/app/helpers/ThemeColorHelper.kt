/*
 * Resolves a theme attribute to a color int from a context's theme, under the names the callers
 * use: ThemeColorHelper.resolveColor, getThemeColor and Context.getColorFromAttr.
 */
package app.helpers

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

object ThemeColorHelper {
    @JvmStatic
    fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        // The attribute may hold a color directly or point at a color resource or state list.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}

fun getThemeColor(context: Context, @AttrRes attr: Int): Int = ThemeColorHelper.resolveColor(context, attr)

fun Context.getColorFromAttr(@AttrRes attr: Int): Int = ThemeColorHelper.resolveColor(this, attr)
