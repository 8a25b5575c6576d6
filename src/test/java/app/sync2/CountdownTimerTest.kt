/*
 * The countdown to an absolute deadline: whole seconds left, then completion; cancel stops it.
 */
package app.sync2

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CountdownTimerTest {

    private class Recorder : CountdownTimer.TickCallback {
        val ticks = mutableListOf<Int>()
        val finished = CountDownLatch(1)
        override fun onTick(seconds: Int) { ticks += seconds }
        override fun onFinished() = finished.countDown()
    }

    @Test
    fun countsDownToTheDeadlineThenFinishes() {
        val timer = CountdownTimer(Dispatchers.Default)
        val recorder = Recorder()
        timer.start(CoroutineScope(Dispatchers.Default), System.currentTimeMillis() / 1000 + 2, recorder)
        assertTrue(timer.isRunning())
        assertTrue(recorder.finished.await(5, TimeUnit.SECONDS))
        assertEquals(2, recorder.ticks.first())
        assertEquals(recorder.ticks.sortedDescending().distinct(), recorder.ticks)
        assertTrue(recorder.ticks.all { it > 0 })
    }

    @Test
    fun cancelStopsBeforeTheEnd() {
        // Unconfined: the countdown is already waiting for its first tick when cancel comes, as a
        // running one is (on another thread, a cancel before its first loop check could still end
        // it through onFinished).
        val timer = CountdownTimer(Dispatchers.Unconfined)
        val recorder = Recorder()
        timer.start(CoroutineScope(Dispatchers.Default), System.currentTimeMillis() / 1000 + 30, recorder)
        timer.cancel()
        assertFalse(timer.isRunning())
        assertEquals(0, timer.remainingSeconds)
        assertFalse(recorder.finished.await(1200, TimeUnit.MILLISECONDS))
    }
}
