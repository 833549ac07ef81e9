/*
 * Replaces SystemClock.sleep with a version that blocks the calling thread for the full time in
 * real nanoseconds. It then moves Robolectric's paused clock on by the same amount, so code timed
 * with SystemClock also sees the delay pass.
 */
package com.example.ucast.device;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * SystemClock.sleep as on a device: it really waits (ignoring interrupts, like the platform's)
 * and moves the clock on. Robolectric's own returns at once, which would let DeviceScanner's
 * scan and heartbeat threads, that the code spaces out with these sleeps, run into each other.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        // Recomputes the time left on each turn, so an interrupt or an early wake just sleeps
        // again until the deadline. The interrupt flag is set again only after the whole wait is
        // over.
        for (long left; (left = end - System.nanoTime()) > 0; ) {
            try {
                Thread.sleep(left / 1000000L, (int) (left % 1000000L));
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
