/*
 * Checks the attempt count of RetryUtils.retryFor. A supplier that fails twice succeeds when three
 * attempts are allowed and fails with ArteryRetryException when only two are. A negative count is
 * rejected.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belvitro.artery.utils.exceptions.ArteryRetryException;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class RetryUtilsTest {

    /**
     * Each call bumps the shared counter. Calls 1 and 2 throw and call 3 onward returns done, so
     * the counter also shows how many attempts ran.
     */
    private static Supplier<String> failingTwice(AtomicInteger calls) {
        return () -> {
            if (calls.incrementAndGet() < 3) {
                throw new IllegalStateException("not yet");
            }
            return "done";
        };
    }

    @Test
    void succeedsOnThirdOfThreeAttempts() {
        AtomicInteger calls = new AtomicInteger();

        assertEquals("done", RetryUtils.retryFor(failingTwice(calls), 3));
        assertEquals(3, calls.get());
    }

    @Test
    void exhaustedAttemptsAndNegativeCountFail() {
        assertThrows(ArteryRetryException.class, () -> RetryUtils.retryFor(failingTwice(new AtomicInteger()), 2, "load"));
        assertThrows(IllegalArgumentException.class, () -> RetryUtils.retryFor(() -> "x", -1));
    }
}
