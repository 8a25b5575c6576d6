/*
 * Counts down to an absolute deadline in epoch seconds and reports the remaining whole seconds
 * through a TickCallback about once a second, then signals completion. Calling start cancels any
 * earlier job, so one instance drives at most one countdown.
 */
package app.sync2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class CountdownTimer(private val timerDispatcher: CoroutineDispatcher) {

    companion object

    interface TickCallback {
        fun onTick(seconds: Int)
        fun onFinished()
    }

    private var timerJob: Job? = null
    var remainingSeconds: Int = 0
        private set

    private fun currentSeconds(): Long {
        return System.currentTimeMillis() / 1000L
    }

    fun cancel() {
        timerJob?.cancel()
        timerJob = null
        remainingSeconds = 0
    }

    fun isRunning(): Boolean {
        return timerJob?.isActive == true && timerJob?.isCompleted == false
    }

    fun start(coroutineScope: CoroutineScope, totalSeconds: Long, callback: TickCallback) {
        timerJob?.cancel()
        // The remaining time is recomputed from the wall clock rather than decremented, so late
        // ticks don't drift. With a deadline 5 seconds ahead, onTick gets 5, then 4 down to 1, and
        // then onFinished runs. A deadline already past still gets one onTick with a value of zero
        // or less.
        remainingSeconds = (totalSeconds - currentSeconds()).toInt()
        callback.onTick(remainingSeconds)

        timerJob = coroutineScope.launch(timerDispatcher) {
            while (coroutineScope.isActive && remainingSeconds > 0) {
                delay(1000L)
                remainingSeconds = (totalSeconds - currentSeconds()).toInt()
                if (remainingSeconds > 0) {
                    callback.onTick(remainingSeconds)
                }
            }
            callback.onFinished()
        }
    }
}
