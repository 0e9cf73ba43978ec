/*
 * Checks the result screen that follows a game: what it shows after a win or a loss, and where
 * each of its buttons leads. Each test reaches the screen through an actual GameActivity, by
 * winning it or by the lose helper below, and reads the real views. Interstitials exist only when
 * a test gives one to CMSMain under an action id. Such an ad is shown as a dialog, and the screen
 * must wait for that dialog to close before it animates in or leaves.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.helpers.Constants;

import org.junit.Test;

public class FinishTest extends AppTest {

    /**
     * Ends the game at the given level as a loss through finishGame(false), then returns the
     * FinishActivity that the game goes on to.
     */
    static FinishActivity lose(int index) {
        GameActivity game = game(index);
        game.finishGame(false);
        return follow(game, FinishActivity.class);
    }

    @Test
    public void winShowsSolvedAndNextOpensTheNextLevel() {
        FinishActivity finish = win(game(0));
        assertEquals(R.drawable.level_solved, drawableOf(finish.findViewById(R.id.status)));
        assertEquals(R.drawable.next_btn, drawableOf(finish.findViewById(R.id.button2)));
        ImageView preview = (ImageView) finish.findViewById(R.id.preview);
        float[] scale = new float[9];
        preview.getImageMatrix().getValues(scale);
        float drawnWidth = preview.getDrawable().getIntrinsicWidth() * scale[Matrix.MSCALE_X];
        // The frame must be 5% wider than the preview as drawn: the intrinsic width times the
        // matrix's x scale. For example, 200 px at scale 1.5 is drawn at 300 px, so the frame
        // should be 315 px, give or take 2.
        assertEquals(drawnWidth * 1.05f, finish.findViewById(R.id.frame).getLayoutParams().width, 2f);

        // After two seconds the pop-in animation has brought each of the four views up to full
        // scale.
        idle(2);
        for (int id : new int[] {R.id.status, R.id.upper, R.id.button1, R.id.button2}) {
            assertEquals(1f, finish.findViewById(id).getScaleX(), 0.01f);
        }

        finish.findViewById(R.id.button2).performClick();
        // From level 0, the next button must start level 1 and close the result screen.
        assertEquals(1, follow(finish, GameActivity.class).index);
        assertTrue(finish.isFinishing());
    }

    @Test
    public void lossShowsFailedAndRetryReplaysTheLevel() {
        FinishActivity finish = lose(2);
        assertEquals(R.drawable.level_failed, drawableOf(finish.findViewById(R.id.status)));
        assertEquals(R.drawable.retry_btn, drawableOf(finish.findViewById(R.id.button2)));
        finish.findViewById(R.id.button2).performClick();
        assertEquals(2, follow(finish, GameActivity.class).index);
    }

    @Test
    public void nextIsHiddenAfterTheLastFreeAndTheLastLevel() {
        // Levels 3 and 7 each end a stage's list. Each is played with Constants.INDEX set to that
        // same level, and after the win the next button must be hidden.
        for (int last : new int[] {3, 7}) {
            Constants.INDEX = last;
            FinishActivity finish = win(game(last));
            assertEquals(View.INVISIBLE, finish.findViewById(R.id.button2).getVisibility());
        }
    }

    @Test
    public void menuButtonClosesTheResultAndTheStageList() {
        // The stage list is opened first so that the menu button can be seen closing it along with
        // the result screen.
        StagesActivity stages = stageListBehind();
        FinishActivity finish = lose(0);
        finish.findViewById(R.id.button1).performClick();
        assertTrue(finish.isFinishing());
        assertTrue(stages.isFinishing());
    }

    @Test
    public void popInWaitsForTheInterstitialToClose() {
        // While the interstitial given for "finish" is showing, the pop-in must not start, so the
        // status view stays at scale 0. Once the dialog is dismissed, two seconds bring the
        // buttons to full size.
        CMSMain.giveInterstitial("finish");
        FinishActivity finish = lose(0);
        idle(2);
        assertEquals(0f, finish.findViewById(R.id.status).getScaleX(), 0f);

        dialog().dismiss();
        idle(2);
        assertEquals(1f, finish.findViewById(R.id.button2).getScaleX(), 0.01f);
    }

    @Test
    public void backLeavesTheResultAtOnceOrOnceItsInterstitialCloses() {
        FinishActivity finish = lose(0);
        finish.onBackPressed();
        assertTrue(finish.isFinishing());

        // With no interstitial, back finishes at once. With one given for "back", finishing waits
        // for CMSMain's dismiss listener, which runs when the dialog closes.
        CMSMain.giveInterstitial("back");
        finish = lose(0);
        finish.onBackPressed();
        assertTrue(dialog().isShowing());
        assertFalse(finish.isFinishing());
        dialog().dismiss();
        idle(0);
        assertTrue(finish.isFinishing());
    }
}
