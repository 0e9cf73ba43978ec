/*
 * Checks that the native ad given before each test shows on the result screen, in the pause and
 * shop dialogs and in the stage list, with its title trimmed and cut to fit and its button text
 * shown. It also checks that a switched-off setting or a lost network keeps the ad hidden.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.zallalin.aplication.template.adapters.StagesWithNativeAdapter;
import com.zallalin.aplication.template.helpers.Constants;

import org.junit.Before;
import org.junit.Test;

public class AdsTest extends AppTest {

    /**
     * TITLE has padding and is longer than 25 characters, so the shown title is the first 24
     * trimmed characters, "A very long title of an ", trimmed again to drop the trailing space,
     * plus an ellipsis.
     */
    static final String TITLE = "  A very long title of an advertised game  ";
    static final String SHOWN = "A very long title of an\u2026";

    @Before
    public void giveNativeAd() {
        CMSMain.giveNativeAd("native", new CMSAd("ad1", TITLE, "Install", "drawable://" + R.drawable.watch_btn));
    }

    static void assertShowsAd(View root) {
        View ad = root.findViewById(R.id.nativeAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(SHOWN, ((TextView) ad.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
    }

    @Test
    public void finishScreenShowsTheAdAndHidesItOffline() {
        FinishActivity finish = FinishTest.lose(0);
        assertShowsAd(finish.getWindow().getDecorView());
        assertEquals(Color.WHITE, ((ColorDrawable) finish.findViewById(R.id.nativeAd).getBackground()).getColor());

        // With no active network, a click on the ad's button leaves the ad hidden, as the next
        // assertion checks.
        shadowOf((ConnectivityManager) finish.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        finish.findViewById(R.id.txtNativeAdButtonTitle).performClick();
        assertEquals(View.GONE, finish.findViewById(R.id.nativeAd).getVisibility());
    }

    @Test
    public void switchedOffAdStaysHidden() {
        // The setting is off only while the screen is built and is turned back on at once, so the
        // ad staying hidden shows that the screen reads the setting when it is created.
        Constants.getInstance().values.put("nativesFinish", "NO");
        FinishActivity finish = FinishTest.lose(0);
        Constants.getInstance().values.put("nativesFinish", "YES");
        assertEquals(View.GONE, finish.findViewById(R.id.nativeAd).getVisibility());
    }

    @Test
    public void pauseAndShopDialogsShowTheAd() {
        GameActivity game = game(0);
        game.findViewById(R.id.pause).performClick();
        // The dialog gets window focus by hand before its ad is checked.
        dialog().onWindowFocusChanged(true);
        assertShowsAd(dialog().getWindow().getDecorView());
        // The pause dialog is closed first, so the shop opened next is the latest dialog that
        // dialog() returns.
        click(dialog(), R.id.continueBtn);

        MainActivity menu = show(MainActivity.class, new Intent());
        menu.findViewById(R.id.shop).performClick();
        Dialog shop = dialog();
        shop.onWindowFocusChanged(true);
        assertShowsAd(shop.getWindow().getDecorView());
    }

    @Test
    public void stageListTurnsItsSlotIntoAnAdRow() {
        StagesActivity stages = MenuAndStagesTest.stage(2);
        // One second of main-looper time lets the list swap a slot for the ad row before it is
        // checked.
        idle(1);
        // Index 3 of the stage-2 list is the slot that becomes an ad row.
        assertTrue(stages.mData.get(3) instanceof StagesWithNativeAdapter.NativeAdItem);
        View row = MenuAndStagesTest.row(stages, 3);
        assertEquals(SHOWN, ((TextView) row.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals("Install", ((TextView) row.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
    }
}
