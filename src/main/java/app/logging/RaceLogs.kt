/*
 * Debug lines about the order in which sessions and the keep-alive service come and go, written
 * to the given logger under a tag.
 */
package app.logging

import timber.log.Timber

object RaceLogs {
    @JvmStatic
    fun log(logger: Timber.Tree?, tag: String, message: String) {
        logger?.d("%s: %s", tag, message)
    }
}
