package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.zallalin.aplication.template.R;

/**
 * Plays the short sounds and the looping background music.
 */
public class SoundManager {

    private static SoundManager instance;

    private final Context context;
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    /** Sound pool ids by raw resource id, loaded up front so the first play is heard. */
    private final SparseIntArray sounds = new SparseIntArray();
    private MediaPlayer music;

    private SoundManager(Context context) {
        this.context = context.getApplicationContext();
        for (int rawId : new int[] {R.raw.click, R.raw.blup, R.raw.level_locked, R.raw.add_hints}) {
            sounds.put(rawId, soundPool.load(this.context, rawId, 1));
        }
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public void playSounds(int rawId) {
        soundPool.play(sounds.get(rawId), 1, 1, 1, 0, 1);
    }

    public void setBackgroundMusicState(boolean on) {
        if (on && music == null) {
            // null when the player cannot be made; the game then goes on without music
            music = MediaPlayer.create(context, R.raw.music);
            if (music != null) {
                music.setLooping(true);
                music.start();
            }
        } else if (!on && music != null) {
            music.release();
            music = null;
        }
    }
}
