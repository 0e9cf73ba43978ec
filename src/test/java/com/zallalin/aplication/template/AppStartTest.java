/*
 * Starts the app as the launcher would and checks what startup loads: the settings from the
 * shipped file, the image loader and the starting coins. It also checks that a missing settings
 * file leaves the app running with no level names. Finally it checks that the unlocked level is
 * read back from the saved preferences when a screen is created.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalin.aplication.template.helpers.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app as a device starts it: the manifest's application and launcher activity. */
public class AppStartTest extends AppTest {

    /** An app whose assets hold no settings file. */
    public static class NoSettingsApp extends UIApplication {
        /**
         * The system's assets hold no settings.json, so the app's settings load fails.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void launcherStartsWithShippedSettings() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zallalin.aplication.template");
        MainActivity menu = (MainActivity) show(MainActivity.class, launch);

        assertTrue(menu.getApplication() instanceof UIApplication);
        assertEquals(".MainActivity", launch.getComponent().getShortClassName());
        // These values come from the shipped settings.json: 16 names, two pictures for each of 8
        // levels.
        assertEquals("50", Constants.getInstance().getValue("freeQuestionsPercent"));
        assertEquals(16, Constants.getInstance().names.size());
        assertEquals("content_1", Constants.getInstance().names.get(0));
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(String.valueOf(Constants.startHintsValue), text(menu, R.id.hintsTextView));
    }

    @Test
    @Config(application = NoSettingsApp.class)
    public void startGoesOnWithoutSettingsFile() {
        // The singleton may still hold what an earlier test loaded, so it is cleared and the
        // application's onCreate is run again.
        Constants.getInstance().values.clear();
        Constants.getInstance().names = null;
        RuntimeEnvironment.getApplication().onCreate();

        MainActivity menu = show(MainActivity.class, new Intent());
        assertFalse(menu.isFinishing());
        // names stays null because loadSettings throws before it assigns it.
        assertNull(Constants.getInstance().names);
        assertTrue(UIApplication.checkForNative("nativesFinish"));
    }

    @Test
    public void unlockedLevelSurvivesRestart() {
        win(game(0));
        assertEquals(1, Constants.INDEX);

        // INDEX is reset in memory only; MasterActivity.onCreate reads it back from the "INDEX"
        // preference, where finishGame saved 1.
        Constants.INDEX = 0;
        StagesActivity stages = show(StagesActivity.class, new Intent());
        assertEquals(1, Constants.INDEX);
        assertFalse(stages.isFinishing());
    }
}
