/*
 * Builds one attribution record for a launch by copying click, press, deep-link, referrer,
 * shortcut and component data into a fresh AttributionData. Nullable geometry inputs leave their
 * fields at the record's defaults.
 */
package attribution

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import attributionmodel.Attribution

object AttributionFactory {
    @JvmStatic
    fun buildAttribution(
        componentAttribution: Map<String, Any?>,
        shortcutAttribution: Map<String, Any?>,
        launchAttribution: Map<String, Any?>?,
        referrerAttribution: Map<String, Any?>?,
        clickCoordinates: Rect?,
        clickTitle: String?,
        pressPosition: PointF?,
        deepLinkAttribution: Map<String, Any?>?,
        extra: Any?,
        isPushOpen: Boolean,
        instanceIdentifier: Uri?
    ): Attribution.AttributionData {
        return Attribution.AttributionData().apply {
            // Only the rectangle's size is kept, not its position: Rect(10, 20, 110, 70) gives
            // width 100 and height 50, and a null rect skips both fields.
            clickCoordinates?.let {
                this.width = it.width()
                this.height = it.height()
            }
            this.title = clickTitle
            // A null press point leaves pointX and pointY untouched.
            pressPosition?.let {
                this.pointX = it.x
                this.pointY = it.y
            }
            this.extra = extra
            // The push-open flag is what gets stored as enabled.
            this.enabled = isPushOpen
            this.uri = instanceIdentifier
            this.launchAttribution = launchAttribution
            this.deepLinkAttribution = deepLinkAttribution
            this.shortcutAttribution = shortcutAttribution
            this.componentAttribution = componentAttribution
            this.referrerAttribution = referrerAttribution
        }
    }
}
