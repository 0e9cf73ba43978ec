/*
 * Drives the pause, shop and video-offer dialogs through their buttons and checks the saved
 * values, the coin counter and the screens they start. Each dialog is opened from a real screen,
 * so its dismiss goes back through MasterActivity.onDismiss and any override of it.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.customComponents.PauseDialog;
import com.zallalin.aplication.template.customComponents.ShopDialog;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.PreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTest {

    static Dialog openShop(MainActivity menu) {
        menu.findViewById(R.id.shop).performClick();
        // The shop gets window focus before it is returned, the same step AdsTest takes before
        // checking the shop's ad.
        dialog().onWindowFocusChanged(true);
        return dialog();
    }

    @Test
    public void musicFlipsItsSettingAndIconAndKeepsThePauseOpen() {
        GameActivity game = game(0);
        game.findViewById(R.id.pause).performClick();
        PauseDialog pause = (PauseDialog) dialog();
        // An icon is identified by the drawable resource it was made from.
        assertEquals(R.drawable.sound_big_btn, drawableOf(pause.findViewById(R.id.music)));

        click(pause, R.id.music);
        assertFalse(PreferencesManager.getInstance(game).getBooleanValue("musicValue", true));
        assertEquals(R.drawable.sound_big_off_btn, drawableOf(pause.findViewById(R.id.music)));
        // Flipping the music happens inside the dialog, which stays open.
        assertTrue(pause.isShowing());

        click(pause, R.id.music);
        // The default is false here, so only a stored true passes.
        assertTrue(PreferencesManager.getInstance(game).getBooleanValue("musicValue", false));
        assertEquals(R.drawable.sound_big_btn, drawableOf(pause.findViewById(R.id.music)));
    }

    @Test
    public void dailyRewardPaysOnceAndStartsTheCountdown() {
        MainActivity menu = show(MainActivity.class, new Intent());
        Dialog shop = openShop(menu);
        View reward = shop.findViewById(R.id.dailyReward);
        TextView timeLeft = (TextView) shop.findViewById(R.id.timeLeft);
        assertEquals(R.drawable.daily_reward_collect_btn, drawableOf(shop.findViewById(R.id.rewardUp)));
        assertEquals(View.GONE, timeLeft.getVisibility());

        reward.performClick();
        // The 3 starting coins plus an hourly reward of 5 give 8 after one collect.
        assertEquals("8", text(menu, R.id.hintsTextView));
        assertEquals(View.VISIBLE, timeLeft.getVisibility());
        // Right after collecting, the countdown reads one second short of an hour.
        assertEquals("00:59:59", timeLeft.getText().toString());

        // A second collect within the hour leaves the saved coins at 8.
        reward.performClick();
        assertEquals(8, PreferencesManager.getInstance(menu).getIntValue("hintsValue", 0));

        click(shop, R.id.close);
        assertFalse(shop.isShowing());
    }

    @Test
    public void shopVideoHidesWhenNoneIsReadyAndPaysWhenWatched() {
        MainActivity menu = show(MainActivity.class, new Intent());
        Dialog shop = openShop(menu);
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.watchVideoContainer).getVisibility());
        // With no video ready, the watch container is invisible and a toast tells the player.
        assertEquals("Reward video currently unavailable", ShadowToast.getTextOfLatestToast());
        click(shop, R.id.close);

        // Once a video is ready, a newly opened shop shows the watch button, and watching adds
        // watchVideoReward to the 3 starting coins.
        CMSMain.giveVideo(menu.getString(R.string.cms_video));
        shop = openShop(menu);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.watchVideoContainer).getVisibility());
        click(shop, R.id.watchImage);
        assertEquals(String.valueOf(3 + Constants.watchVideoReward), text(menu, R.id.hintsTextView));
    }

    @Test
    public void watchWithNoVideoLosesAndOnlyTheFirstTapCounts() {
        GameActivity game = game(0);
        // runOutOfTime lets the clock reach zero, so the last tick opens the video offer as the
        // latest dialog.
        GameTest.runOutOfTime(game);
        Dialog video = dialog();
        video.findViewById(R.id.watch).performClick();
        video.findViewById(R.id.lose).performClick();
        // The extra defaults to true, so only a started screen marked as a loss passes.
        // getNextStartedActivity consumes each intent, so the null after it shows that the lose
        // tap started nothing more.
        assertFalse(shadowOf(game).getNextStartedActivity().getBooleanExtra("isSuccess", true));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void backOnTheVideoOfferLoses() {
        GameActivity game = game(0);
        GameTest.runOutOfTime(game);
        // Pressing back on the offer also ends the level as lost.
        dialog().onBackPressed();
        assertFalse(shadowOf(game).getNextStartedActivity().getBooleanExtra("isSuccess", true));
    }
}
