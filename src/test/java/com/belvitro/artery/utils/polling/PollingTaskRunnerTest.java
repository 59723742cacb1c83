/*
 * Schedules a counting PollingTask through the builder with no initial delay and a repeat interval
 * of 1. It then checks that await returns once the task marks itself complete, or at the timeout
 * if it never does.
 */
package com.belvitro.artery.utils.polling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PollingTaskRunnerTest {

    private static class CountingTask extends PollingTask {
        private final AtomicInteger runs = new AtomicInteger();
        private final int completeOnRun;

        CountingTask(int completeOnRun) {
            this.completeOnRun = completeOnRun;
        }

        @Override
        public void run() {
            // complete is the inherited flag the runner reads. It turns true only on run number
            // completeOnRun; -1 keeps it false forever, since the count starts at 1.
            complete = runs.incrementAndGet() == completeOnRun;
        }
    }

    private static PollingTaskRunner schedule(PollingTask task, int timeout) {
        return PollingTaskRunner.builder().task(task).initialDelay(0).repeatInterval(1).timeout(timeout).schedule();
    }

    @Test
    void taskCompletingOnThirdRunReleasesAwait() {
        CountingTask task = new CountingTask(3);

        assertTimeoutPreemptively(Duration.ofSeconds(8), () -> schedule(task, 30).await());
        assertEquals(3, task.runs.get());
    }

    @Test
    void taskThatNeverCompletesIsStoppedAtTimeout() {
        CountingTask task = new CountingTask(-1);
        long start = System.nanoTime();

        assertTimeoutPreemptively(Duration.ofSeconds(8), () -> schedule(task, 2).await());
        // A timeout of 2 must hold await for about two seconds, and 1900 ms allows for timer
        // slack.
        assertTrue(Duration.ofNanos(System.nanoTime() - start).toMillis() >= 1900);
        assertFalse(task.isComplete());
    }
}
