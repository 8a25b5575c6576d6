/*
 * Gives a fragment the host activity's common chores: attach binds it to the activity, init
 * looks up the input method service, and hideKeyboard closes the soft keyboard over the
 * activity's focused window.
 */
package app.helper

import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity

class ActivityHelper {
    private var activity: FragmentActivity? = null
    private var inputMethodManager: InputMethodManager? = null

    fun attach(activity: FragmentActivity) {
        this.activity = activity
    }

    fun init() {
        inputMethodManager = activity?.getSystemService(InputMethodManager::class.java)
    }

    fun hideKeyboard() {
        val window = activity?.window ?: return
        inputMethodManager?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
