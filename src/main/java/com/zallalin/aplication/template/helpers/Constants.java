package com.zallalin.aplication.template.helpers;

import android.graphics.Bitmap;

import com.zallalin.aplication.template.StagesActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings that SettingsParser reads, and the game state that the screens share.
 */
public class Constants {

    private static Constants instance;

    /** The highest unlocked level, zero-based. It is saved under "INDEX". */
    public static int INDEX = 0;
    /** Zero-based index of the level played last. */
    public static int lastPlayedIndex;
    /** The picture of the level played last, shown on the result screen. */
    public static Bitmap image;
    /** Set while a video is watched to go on with a level that ran out of time. */
    public static boolean watchVideoToNotLoose = false;

    /** Coins of the daily reward, of a watched video and of a first run. */
    public static int hourlyReward = 5;
    public static int watchVideoReward = 3;
    public static int startHintsValue = 3;

    /** The key/value settings. */
    public HashMap<String, String> values = new HashMap<String, String>();
    /** Drawable names of the level pictures, two a level. */
    public ArrayList<String> names;
    /** The stage list a level was opened from, closed when the player leaves for the menu. */
    public StagesActivity stagesActivity;

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /** Null for a key that is not set. */
    public String getValue(String key) {
        return values.get(key);
    }
}
