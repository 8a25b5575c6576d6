/*
 * Installs a click listener that runs action at most once per intervalMs, 2000 ms by default,
 * counted from the last accepted click.
 */
package app.helpers

import android.view.View

fun View.setDebouncedClickListener(intervalMs: Long = 2000, action: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        // Starts at 0, so the first click always passes; the test is strict, so a click exactly
        // intervalMs later is dropped.
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > intervalMs) {
                action(v)
                lastClickTime = currentTime
            }
        }
    })
}
