/*
 * Base for the app's Robolectric tests. resetSharedState clears the static game state before each
 * test. show runs an activity through its lifecycle, gives it window focus and drains the main
 * looper. The other helpers tap pictures, click dialog views and read texts as a player would. The
 * helpers chain: win taps the spots of a level, then follow brings up the result screen it
 * started.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalin.aplication.template.helpers.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts screens as the app does and drives them as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetSharedState() {
        // The statics in Constants outlive a single test, so without this reset a level unlocked
        // or a stage list set in one test would carry into the next.
        Constants.INDEX = 0;
        Constants.image = null;
        Constants.watchVideoToNotLoose = false;
        Constants.getInstance().stagesActivity = null;
    }

    static void idle(int seconds) {
        // Runs the main-looper tasks due within the given seconds, such as GameActivity's
        // one-second countdown ticks; 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Focus is given here so that MasterActivity's one-time onFirstInit runs before the test
        // sees the screen.
        controller.windowFocusChanged(true);
        idle(0);
        return controller.get();
    }

    /** The screen that the given one started, brought up. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the screen that was started is not the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    static GameActivity game(int index) {
        return show(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("index", index));
    }

    /** A stage list, kept as the one the next level is opened from. */
    static StagesActivity stageListBehind() {
        StagesActivity stages = show(StagesActivity.class, new Intent());
        Constants.getInstance().stagesActivity = stages;
        return stages;
    }

    /** Taps the middle of a difference on one of the pictures. */
    static void tap(ImageView picture, Rect spot) {
        // The spot's centre is in picture pixels, so the image matrix maps it to view coordinates;
        // onTouch maps it back with the inverse matrix.
        float[] point = {spot.exactCenterX(), spot.exactCenterY()};
        picture.getImageMatrix().mapPoints(point);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    static FinishActivity win(GameActivity game) {
        // Taps once per spot on the second picture. When every entry of found is true, markSpot
        // calls finishGame(true), which starts the result screen that follow then opens.
        for (Rect spot : game.spots) {
            tap((ImageView) game.findViewById(R.id.picture2), spot);
        }
        return follow(game, FinishActivity.class);
    }

    static Dialog dialog() {
        // This is the last dialog shown, so callers read it right after the step that opens the
        // dialog they want.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Draining the looper lets work posted by the click, such as a dismiss, run before the
        // test checks anything.
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int drawableOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
