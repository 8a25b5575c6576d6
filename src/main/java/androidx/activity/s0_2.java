/*
 * Shuts down an executor and blocks until it terminates, leaving the common ForkJoinPool and
 * already terminated executors alone.
 */
package androidx.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class s0_2 {
    public static void a(ExecutorService executor) {
        if (executor == ForkJoinPool.commonPool() || executor.isTerminated()) {
            return;
        }
        executor.shutdown();
        boolean isTermination = false;
        boolean isInterrupt = false;
        while (!isTermination) {
            try {
                // Waits in one-day slices and loops until awaitTermination reports true.
                isTermination = executor.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                // Only the first interrupt forces shutdownNow; later ones just keep waiting, and
                // the interrupt flag is restored once termination is seen.
                if (!isInterrupt) {
                    executor.shutdownNow();
                    isInterrupt = true;
                }
            }
        }
        if (isInterrupt) {
            Thread.currentThread().interrupt();
        }
    }
}
