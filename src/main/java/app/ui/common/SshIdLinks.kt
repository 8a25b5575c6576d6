/*
 * Context extensions that turn a username into a profile link and hand it to other apps through
 * intents. openProfile and openUrl launch a viewer. If no app can handle the intent, they show a
 * dialog holding the link instead. shareProfile sends the link as plain text through a chooser.
 */
package app.ui.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import com.server.auditor.ssh.client.R

import app.helpers.SharedPreferencesExtensions

import te.AlertDialogBuilder

fun Context.openProfile(username: String) {
    // Whatever getEnvironmentPrefix returns is put directly before the host name.
    val url = "https://" + SharedPreferencesExtensions.getEnvironmentPrefix() + "links.example/" + username
    val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
    startActivityOrShowError(intent, this, url)
}

fun Context.shareProfile(username: String, address: String?) {
    // A non-null address is added as one more path segment; a null address shares only the profile
    // link.
    var link = SharedPreferencesExtensions.getEnvironmentPrefix() + "links.example/$username"
    link = "https://" + link

    if (address != null) {
        link += "/$address"
    }

    val sharingIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, link)
    }

    // createChooser shows the app picker every time, rather than going straight to a default app.
    startActivity(Intent.createChooser(sharingIntent, "Sharing link"))
}

fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
    try {
        startActivity(intent)
    } catch (error: ActivityNotFoundException) {
        AlertDialogBuilder(this)
            .setTitle(R.string.message_could_not_open_browser)
            .setMessage(url)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/**
 * Catches only ActivityNotFoundException, which is thrown when no installed app handles the
 * intent. The dialog then shows the message, so the user still sees the target.
 */
private fun startActivityOrShowError(intent: Intent, context: Context, message: String) {
    try {
        context.startActivity(intent)
    } catch (error: ActivityNotFoundException) {
        AlertDialogBuilder(context)
            .setTitle(R.string.message_could_not_open_browser)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
