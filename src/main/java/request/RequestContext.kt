/*
 * What an image request carries beside its data: the context it is made in.
 */
package request

import android.content.Context

class RequestContext(val context: Context)
