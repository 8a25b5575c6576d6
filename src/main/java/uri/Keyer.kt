/*
 * Turns a request's data into the string its cached result is stored under.
 */
package uri

import request.RequestContext

interface Keyer<T> {
    fun key(value: T, requestContext: RequestContext): String
}
