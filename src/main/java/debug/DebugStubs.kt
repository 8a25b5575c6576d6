/*
 * No-op implementations: isEnabled reports false, lookups return null, wrap returns its runnable
 * unchanged, and release and checkThrowable do nothing.
 */
package debug

import java.lang.Runnable

object DebugStubs {
    @JvmStatic
    fun isEnabled(): Boolean = false

    @JvmStatic
    fun resolve(any: Any?, s: String?): Any? = null

    @JvmStatic
    fun wrap(runnable: Runnable?, s: String?): Runnable? = runnable

    @JvmStatic
    fun release(any: Any?) {}

    @JvmStatic
    fun findByName(s: String?): Any? = null

    @JvmStatic
    fun checkThrowable(any: Any?, th: Throwable) {}
}
