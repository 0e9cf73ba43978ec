/*
 * Stand-in for the daily-reward library's observer: what DRManager tells while a reward is
 * pending.
 */
package com.drmanager.helpers;

public interface DRObserver {

    /** About once a second while the next reward is pending, with the time left. */
    void onTimeTick(long millisLeft);

    /** Once, when the pending reward becomes available. */
    void onTimeFinish();
}
