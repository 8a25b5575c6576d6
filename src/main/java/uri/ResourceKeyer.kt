/*
 * Builds cache keys for URIs, adding the resource configuration to the key only for
 * android.resource URIs so each configuration gets its own key.
 */
package uri

import android.content.ContentResolver
import android.net.Uri
import request.RequestContext
import util.ConfigKeys

class ResourceKeyer : Keyer<Uri> {
    override fun key(value: Uri, requestContext: RequestContext): String {
        // Resource URIs are keyed together with the current configuration.
        return when (value.scheme) {
            ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                "$value-${ConfigKeys.configurationKey(requestContext.context.resources.configuration)}"
            }
            else -> {
                // Other schemes use the URI text alone, whatever the configuration.
                value.toString()
            }
        }
    }
}
