package com.fenreria.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks once a second on the main thread: step 1 at the start up to step seconds, then finishes a
 * second later. pause() keeps the step, and start() resumes from it.
 */
public class CountdownTimer {
    public interface Callback {
        void onTick(int step);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    private final Callback callback;
    private int step = 0;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The check comes before the increment. With seconds 3 the ticks are 1, 2 and 3, and
            // onFinish comes a second after 3. With 0 it finishes at once.
            if (step >= seconds) {
                running = false;
                callback.onFinish();
                return;
            }
            step++;
            callback.onTick(step);
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(int seconds, Callback callback) {
        this.seconds = seconds;
        this.callback = callback;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // A resumed countdown shows its step for a whole second before the next one.
        handler.postDelayed(tick, step == 0 ? 0 : 1000);
    }

    /**
     * Keeps step, so start() resumes from it. A pause after the last tick delays onFinish until a
     * second after resuming.
     */
    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the countdown; a later start() begins again at step 1.
     */
    public void cancel() {
        pause();
        step = 0;
    }
}
