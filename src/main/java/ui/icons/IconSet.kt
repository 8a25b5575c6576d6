/*
 * The app's icon set: AppIcons is the one value of IconSet that the icon extension properties
 * (BellSolid, Close, Bookmark…, Expand, Collapse) hang on, and IconTheme picks the variant of the
 * extra-keys icons (BackspaceIcon.get(IconTheme.Default) and the like). Every icon here is a plain
 * placeholder: one solid shape in a 24 by 24 viewport.
 */
package ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

interface IconSet

object AppIcons : IconSet

enum class IconTheme { Default }

/**
 * Builds one solid polygon icon from corner points given as x, y pairs on a 24 by 24 grid.
 */
internal fun solidIcon(name: String, vararg points: Float): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            moveTo(points[0], points[1])
            for (i in 2 until points.size step 2) lineTo(points[i], points[i + 1])
            close()
        }
    }.build()

/**
 * One extra-keys icon: built on first use and the same instance after that, for every theme.
 */
sealed class ThemedIcon(private val name: String, private val points: FloatArray) {
    private val icon by lazy { solidIcon(name, *points) }

    fun get(theme: IconTheme): ImageVector = icon
}

object BackspaceIcon : ThemedIcon("Backspace", floatArrayOf(2f, 12f, 8f, 5f, 22f, 5f, 22f, 19f, 8f, 19f))
object AiIcon : ThemedIcon("Ai", floatArrayOf(12f, 2f, 15f, 9f, 22f, 12f, 15f, 15f, 12f, 22f, 9f, 15f, 2f, 12f, 9f, 9f))
object UpIcon : ThemedIcon("Up", floatArrayOf(12f, 4f, 21f, 18f, 3f, 18f))
object DownIcon : ThemedIcon("Down", floatArrayOf(3f, 6f, 21f, 6f, 12f, 20f))
object LeftIcon : ThemedIcon("Left", floatArrayOf(4f, 12f, 18f, 3f, 18f, 21f))
object RightIcon : ThemedIcon("Right", floatArrayOf(6f, 3f, 20f, 12f, 6f, 21f))
object EnterIcon : ThemedIcon("Enter", floatArrayOf(3f, 14f, 9f, 8f, 9f, 12f, 18f, 12f, 18f, 4f, 21f, 4f, 21f, 16f, 9f, 16f, 9f, 20f))
object PasswordPasteIcon : ThemedIcon("PasswordPaste", floatArrayOf(5f, 10f, 19f, 10f, 19f, 21f, 5f, 21f))
object ArrowsLockIcon : ThemedIcon("ArrowsLock", floatArrayOf(12f, 2f, 16f, 7f, 13f, 7f, 13f, 11f, 17f, 11f, 17f, 8f, 22f, 12f, 17f, 16f, 17f, 13f, 13f, 13f, 13f, 17f, 16f, 17f, 12f, 22f, 8f, 17f, 11f, 17f, 11f, 13f, 7f, 13f, 7f, 16f, 2f, 12f, 7f, 8f, 7f, 11f, 11f, 11f, 11f, 7f, 8f, 7f))
object SftpIcon : ThemedIcon("Sftp", floatArrayOf(2f, 5f, 10f, 5f, 12f, 7f, 22f, 7f, 22f, 19f, 2f, 19f))
object SnippetsIcon : ThemedIcon("Snippets", floatArrayOf(4f, 3f, 20f, 3f, 20f, 21f, 4f, 21f))

private val close by lazy { solidIcon("Close", 5f, 3f, 12f, 10f, 19f, 3f, 21f, 5f, 14f, 12f, 21f, 19f, 19f, 21f, 12f, 14f, 5f, 21f, 3f, 19f, 10f, 12f, 3f, 5f) }
private val bookmarkFilled by lazy { solidIcon("BookmarkFilled", 5f, 2f, 19f, 2f, 19f, 22f, 12f, 17f, 5f, 22f) }
private val bookmarkOutline by lazy { solidIcon("BookmarkOutline", 7f, 4f, 17f, 4f, 17f, 19f, 12f, 15f, 7f, 19f) }
private val expand by lazy { solidIcon("Expand", 3f, 8f, 21f, 8f, 12f, 18f) }
private val collapse by lazy { solidIcon("Collapse", 3f, 16f, 12f, 6f, 21f, 16f) }

val IconSet.Close: ImageVector get() = close
val IconSet.BookmarkFilled: ImageVector get() = bookmarkFilled
val IconSet.BookmarkOutline: ImageVector get() = bookmarkOutline
val IconSet.Expand: ImageVector get() = expand
val IconSet.Collapse: ImageVector get() = collapse
