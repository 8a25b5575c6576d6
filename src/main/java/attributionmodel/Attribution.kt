/*
 * The launch attribution record: where the launch came from (click size and title, press point,
 * launch, deep-link, referrer, shortcut and component data) and the push-open flag.
 */
package attributionmodel

import android.net.Uri

class Attribution {
    class AttributionData {
        var width: Int = 0
        var height: Int = 0
        var title: String? = null
        var pointX: Float = 0f
        var pointY: Float = 0f
        var extra: Any? = null
        var enabled: Boolean = false
        var uri: Uri? = null
        var launchAttribution: Map<String, Any?>? = null
        var deepLinkAttribution: Map<String, Any?>? = null
        var referrerAttribution: Map<String, Any?>? = null
        var shortcutAttribution: Map<String, Any?> = emptyMap()
        var componentAttribution: Map<String, Any?> = emptyMap()
    }
}
