/*
 * Small working replacement for the daily-reward library: it keeps when the next reward is due
 * in SharedPreferences, so the wait outlasts a restart, and ticks an observer while it waits.
 */
package com.drmanager.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class DRManager {

    private static final String PREFERENCES = "daily_reward";
    private static final String DUE_TIME = "dueTime";

    private static DRManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DRObserver observer;
    /** Wall-clock time at which the next reward may be collected; 0 when one is available. */
    private long dueTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (observer == null) {
                return;
            }
            long left = dueTime - System.currentTimeMillis();
            if (left > 0) {
                observer.onTimeTick(left);
                handler.postDelayed(this, Math.min(1000, left));
            } else {
                observer.onTimeFinish();
            }
        }
    };

    public static DRManager getInstance() {
        if (instance == null) {
            instance = new DRManager();
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isDailyRewardAvailable(Context context) {
        dueTime = preferences(context).getLong(DUE_TIME, 0);
        return System.currentTimeMillis() >= dueTime;
    }

    /** The next reward comes after the given milliseconds; a registered observer is ticked. */
    public void rewardCollected(Context context, long milis) {
        dueTime = System.currentTimeMillis() + milis;
        preferences(context).edit().putLong(DUE_TIME, dueTime).apply();
        handler.removeCallbacks(tick);
        tick.run();
    }

    /** Starts ticking the observer while a reward is pending. */
    public void onResume(DRObserver observer) {
        this.observer = observer;
        handler.removeCallbacks(tick);
        if (dueTime > System.currentTimeMillis()) {
            tick.run();
        }
    }

    public void onStop(DRObserver observer) {
        if (this.observer == observer) {
            this.observer = null;
            handler.removeCallbacks(tick);
        }
    }
}
