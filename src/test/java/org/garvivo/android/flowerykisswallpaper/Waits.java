/*
 * Polling helper for tests that wait on work finishing on other threads.
 */
package org.garvivo.android.flowerykisswallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's background threads and AsyncTasks finish: runs the main looper's posted work
 * until the condition holds, for at most five seconds.
 */
public class Waits {
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep give the five seconds, plus the time idle itself takes.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping lets other threads run and post more work before the next idle.
            Thread.sleep(10);
        }
        // A timeout returns false rather than failing, so each caller decides what it means.
        return false;
    }
}
