/*
 * Checks the main menu and the stage lists it opens. It also checks how a stage's RecyclerView
 * lays out its level tiles and ad slot, and what a tap on a locked or open tile does.
 * StagesActivity is started with a "stage" extra. Its mData list is read directly, and its rows
 * are reached by scrolling the list until a view holder is bound.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zallalin.aplication.template.adapters.StagesWithNativeAdapter;
import com.zallalin.aplication.template.customComponents.ShopDialog;
import com.zallalin.aplication.template.helpers.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MenuAndStagesTest extends AppTest {

    static StagesActivity stage(int number) {
        return show(StagesActivity.class, new Intent().putExtra("stage", number));
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that are laid out. Scrolling to the row and
     * running the looper binds it first.
     */
    static View row(StagesActivity stages, int position) {
        RecyclerView list = (RecyclerView) stages.findViewById(R.id.list);
        list.scrollToPosition(position);
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuShowsCoinsAndEachButtonOpensWhatItNames() {
        MainActivity menu = show(MainActivity.class, new Intent());
        // A fresh install starts with 3 hint coins.
        assertEquals("3", text(menu, R.id.hintsTextView));

        menu.findViewById(R.id.stage1).performClick();
        assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("stage", 0));
        menu.findViewById(R.id.stage2).performClick();
        Intent stage2 = shadowOf(menu).getNextStartedActivity();
        assertEquals(StagesActivity.class.getName(), stage2.getComponent().getClassName());
        assertEquals(2, stage2.getIntExtra("stage", 0));

        menu.findViewById(R.id.shop).performClick();
        assertTrue(dialog() instanceof ShopDialog);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void eachStageListsItsLevelsWithAnAdSlotAtThree() throws InterruptedException {
        // For each stage, the expected list holds the level at each position, with -1 marking the
        // ad slot. Stage 1 lists levels 0 to 3 and stage 2 lists 4 to 7, each with the slot at
        // position 3.
        int[][] expected = {{0, 1, 2, -1, 3}, {4, 5, 6, -1, 7}};
        for (int stage = 1; stage <= 2; stage++) {
            StagesActivity stages = stage(stage);
            assertEquals(5, stages.mData.size());
            for (int i = 0; i < 5; i++) {
                Object item = stages.mData.get(i);
                if (expected[stage - 1][i] < 0) {
                    assertTrue(item instanceof StagesWithNativeAdapter.EmptyItem);
                } else {
                    assertEquals(expected[stage - 1][i], ((StagesActivity.LevelItem) item).levelPosition);
                }
            }
        }

        // the tile shows its picture cut to 95% of the mask
        assertEquals(190, tilePicture(stage(1)).getWidth());

        // a picture as wide as the mask but shorter keeps its whole height
        ActivityController<StagesActivity> shortPicture = Robolectric.buildActivity(StagesActivity.class).create();
        ((StagesActivity.LevelItem) shortPicture.get().mData.get(0)).levelResId = R.drawable.level_failed;
        // The picture is swapped after create but before the activity is started, so the first
        // bind already uses it.
        shortPicture.start().resume().visible();
        assertEquals(64, tilePicture(shortPicture.get()).getHeight());
    }

    /**
     * The tile's picture is set only after some later work, so this polls up to 200 times, 50 ms
     * apart (about ten seconds), and runs the main looper each time.
     */
    static Bitmap tilePicture(StagesActivity stages) throws InterruptedException {
        ImageView preview = (ImageView) row(stages, 0).findViewById(R.id.imagePreview);
        for (int i = 0; i < 200 && preview.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    @Test
    public void lockedTapBlinksTheLockAndOpenTapStartsTheGame() {
        StagesActivity stages = stage(1);
        // With nothing unlocked beyond level 0, row 1 shows a lock and row 0 does not.
        View locked = row(stages, 1);
        View lock = locked.findViewById(R.id.lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.INVISIBLE, row(stages, 0).findViewById(R.id.lock).getVisibility());

        // A tap on a locked tile hides the lock at once and shows it again within two seconds. It
        // starts no game.
        locked.performClick();
        idle(0);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        idle(2);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertNull(shadowOf(stages).getNextStartedActivity());

        // An open tile starts its level and leaves the stage list in Constants, where a later home
        // button can finish it.
        row(stages, 0).performClick();
        GameActivity game = follow(stages, GameActivity.class);
        assertEquals(0, game.index);
        assertSame(stages, Constants.getInstance().stagesActivity);

        stages.findViewById(R.id.back).performClick();
        assertTrue(stages.isFinishing());
    }
}
