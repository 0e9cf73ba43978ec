/*
 * Plays levels through GameActivity and checks how each one ends. A level is won by tapping its
 * spots on either picture, and it is lost when the clock runs out and the player gives up. The
 * tests also cover hint coins, the rewarded video that buys more time, and pausing. Taps, clock
 * seconds and dialogs all go through AppTest helpers. A test's assertions read the game's fields,
 * the saved preferences and the static Constants, and the intent the game starts.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.customComponents.PauseDialog;
import com.zallalin.aplication.template.customComponents.ShopDialog;
import com.zallalin.aplication.template.customComponents.VideoRewardDialog;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.PreferencesManager;

import org.junit.Test;

public class GameTest extends AppTest {

    /**
     * Lets the full level time pass. Once the time is gone, the clock must read zero and the
     * rewarded-video dialog must be up.
     */
    static void runOutOfTime(GameActivity game) {
        idle(GameActivity.LEVEL_TIME);
        assertTrue(dialog() instanceof VideoRewardDialog);
        assertEquals("00:00:00", text(game, R.id.time));
    }

    @Test
    public void tappingEveryDifferenceWinsAndUnlocksTheNextLevel() {
        GameActivity game = game(0);
        assertEquals(3, game.spots.size());
        ImageView first = (ImageView) game.findViewById(R.id.picture1);

        // This one-pixel rect is taken as a miss. Tapping spot 0 twice must count it only once, so
        // spot 0 alone ends up found and no result screen starts yet.
        tap(first, new Rect(5, 90, 6, 91));
        tap(first, game.spots.get(0));
        tap(first, game.spots.get(0));
        assertArrayEquals(new boolean[] {true, false, false}, game.found);
        assertNull(shadowOf(game).getNextStartedActivity());

        // A spot counts whichever of the two pictures it is tapped on. The third find wins,
        // records level 0 as last played, and hands the original picture over through Constants.
        // It also saves INDEX as 1.
        tap((ImageView) game.findViewById(R.id.picture2), game.spots.get(1));
        tap(first, game.spots.get(2));
        Intent result = shadowOf(game).getNextStartedActivity();
        assertTrue(result.getBooleanExtra("isSuccess", false));
        assertTrue(game.isFinishing());
        assertEquals(0, Constants.lastPlayedIndex);
        assertSame(game.original, Constants.image);
        assertEquals(1, PreferencesManager.getInstance(game).getIntValue("INDEX", 0));
    }

    @Test
    public void winningAnEarlierLevelUnlocksNothing() {
        // The saved progress is already at 3, so winning level 1 leaves INDEX at 3 and only
        // lastPlayedIndex changes.
        PreferencesManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setIntValue("INDEX", 3);
        win(game(1));
        assertEquals(3, Constants.INDEX);
        assertEquals(1, Constants.lastPlayedIndex);
    }

    @Test
    public void timeRunningOutAndGivingUpLoses() {
        GameActivity game = game(2);
        runOutOfTime(game);
        click(dialog(), R.id.lose);
        assertFalse(shadowOf(game).getNextStartedActivity().getBooleanExtra("isSuccess", true));
        // Giving up after the timeout starts the result screen with isSuccess false and unlocks
        // nothing.
        assertEquals(0, Constants.INDEX);
    }

    @Test
    public void watchedVideoGivesMoreTime() {
        GameActivity game = game(0);
        runOutOfTime(game);
        // The video is given under the id held in R.string.cms_video. CMSMain posts the reward to
        // the main looper, so idle(1) both delivers it and runs one second of the new time.
        CMSMain.giveVideo(game.getString(R.string.cms_video));
        click(dialog(), R.id.watch);
        idle(1);
        assertEquals(GameActivity.VIDEO_TIME - 1, game.secondsLeft);
        assertFalse(Constants.watchVideoToNotLoose);
        assertFalse(game.isFinishing());
        // Extra time leaves the hint coins untouched at 3.
        assertEquals("3", text(game, R.id.hintsTextView));
    }

    @Test
    public void hintSpendsACoinOnASpotAndOpensTheShopWithNone() {
        GameActivity game = game(0);
        // With 3 coins, a hint costs one coin, which is saved, and marks the first unfound spot.
        game.findViewById(R.id.hint).performClick();
        assertEquals("2", text(game, R.id.hintsTextView));
        assertEquals(2, PreferencesManager.getInstance(game).getIntValue("hintsValue", 0));
        assertArrayEquals(new boolean[] {true, false, false}, game.found);

        // With no coins, the hint button opens the shop and marks nothing.
        PreferencesManager.getInstance(game).setIntValue("hintsValue", 0);
        game.findViewById(R.id.hint).performClick();
        assertTrue(dialog() instanceof ShopDialog);
        assertArrayEquals(new boolean[] {true, false, false}, game.found);
    }

    @Test
    public void pauseStopsTheClockAndHomeLeavesForTheMenu() {
        StagesActivity stages = stageListBehind();
        GameActivity game = game(0);
        game.findViewById(R.id.pause).performClick();
        // Ten seconds pass while paused and the clock does not move. After continuing, two seconds
        // come off as usual.
        idle(10);
        assertEquals(GameActivity.LEVEL_TIME, game.secondsLeft);

        click(dialog(), R.id.continueBtn);
        idle(2);
        assertEquals(GameActivity.LEVEL_TIME - 2, game.secondsLeft);

        game.findViewById(R.id.pause).performClick();
        // Home closes the game and the stage list behind it, and the dialog records which button
        // ended it.
        click(dialog(), R.id.home);
        assertEquals(PauseDialog.HOME, ((PauseDialog) dialog()).type);
        assertTrue(game.isFinishing());
        assertTrue(stages.isFinishing());
    }
}
