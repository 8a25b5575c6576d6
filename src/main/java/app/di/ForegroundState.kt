/*
 * Tracks the app's activities: whether one is started (the app is in the foreground) and which one
 * is resumed now. The application registers it at start.
 */
package app.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ForegroundState : Application.ActivityLifecycleCallbacks {

    private var started = 0
    private var current = WeakReference<Activity>(null)

    val activityTracker: ForegroundState get() = this

    @JvmStatic
    fun isAppInForeground(): Boolean = started > 0

    fun currentActivity(): Activity? = current.get()

    override fun onActivityStarted(activity: Activity) { started++ }
    override fun onActivityStopped(activity: Activity) { if (started > 0) started-- }
    override fun onActivityResumed(activity: Activity) { current = WeakReference(activity) }
    override fun onActivityPaused(activity: Activity) {
        if (current.get() === activity) current = WeakReference(null)
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
