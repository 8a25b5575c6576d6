/*
 * Formats a byte count as a readable size in decimal or binary units, with one decimal place.
 */
package sftp.transfer

import java.util.Locale
import kotlin.math.log
import kotlin.math.pow

internal fun formatBytes(bytes: Long, si: Boolean): String {
    val unit = if (si) 1000 else 1024
    if (bytes == 1L) return "$bytes byte"
    if (bytes < unit) return "$bytes bytes"
    // For 1536 with binary units, exp is 1, giving "1.5 KiB"; for 1500 with decimal units it gives
    // "1.5 kB".
    val exp = log(bytes.toDouble(), unit.toDouble()).toInt()
    val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
    return String.format(Locale.US, "%.1f %sB", bytes / unit.toDouble().pow(exp), pre)
}
