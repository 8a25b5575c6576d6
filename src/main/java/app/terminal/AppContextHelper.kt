/*
 * Reaches the app's files and assets through the application context.
 */
package app.terminal

import android.content.Context

class AppContextHelper(private val context: Context)
