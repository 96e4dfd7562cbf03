/*
 * Each execute starts a fresh thread for doInBackground, then posts onPostExecute to the main
 * looper, so only the second method may touch views.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work off the main thread and hands its end back to the main thread.
 */
public class AsyncLoader {

    public interface Callback {
        boolean doInBackground();

        void onPostExecute();
    }

    public static void execute(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this throws, the thread ends and onPostExecute is never posted.
                callback.doInBackground();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute();
                    }
                });
            }
        }).start();
    }

    public static void post(Runnable runnable) {
        // Every call builds a Handler on the main looper; all of them feed the same main-thread
        // queue, in posting order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
