/*
 * The application class. It keeps the one instance as the app-wide context, which callers reach
 * through the static accessors under each name they use, and sets up what the app needs at start.
 */
package com.server.auditor.ssh.client.app

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import app.di.AppDatabaseAccess
import app.di.ForegroundState
import com.server.auditor.ssh.client.R
import timber.log.Timber

class TermiusApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ForegroundState)
        initApp()
    }

    companion object {
        private lateinit var instance: TermiusApplication

        @JvmStatic
        fun G(): Context = instance

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun getTorsanoAppContext(): Context = instance

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun isDebugBuild(): Boolean = instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        /** The build's switch that shows the trial bell whatever the stored flag says. */
        @JvmStatic
        fun shouldAlwaysShowBell(): Boolean = instance.resources.getBoolean(R.bool.always_show_trial_bell)

        /** Sets up logging and opens the storage and the database; called at start and again by the debug panel. */
        @JvmStatic
        fun initApp() {
            if (isDebugBuild() && Timber.treeCount == 0) {
                Timber.plant(Timber.DebugTree())
            }
            TermiusStorage.init(instance)
            AppDatabaseAccess.init(instance)
        }
    }
}
