/*
 * Runs the main menu. onCreate binds the coin counter and the three buttons, and starts the
 * background music when the saved music setting is on. onResume rereads the coins each time the
 * menu comes back to the front. onClick either opens the shop as a dialog or starts the stage list
 * for stage 1 or 2.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallalin.aplication.template.customComponents.ShopDialog;
import com.zallalin.aplication.template.helpers.PreferencesManager;
import com.zallalin.aplication.template.helpers.SoundManager;

/**
 * The main menu: the player's coins, the two stages and the shop.
 */
public class MainActivity extends MasterActivity implements View.OnClickListener {

	/** The menu's typeface, used by the shop too. */
	public static Typeface typeface = Typeface.DEFAULT_BOLD;

	private void findViews() {
		hintsTextView = (TextView) findViewById(R.id.hintsTextView);
		findViewById(R.id.stage1).setOnClickListener(this);
		findViewById(R.id.stage2).setOnClickListener(this);
		findViewById(R.id.shop).setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViews();
		hintsTextView.setTypeface(typeface);

		// The music setting defaults to true, so a first run plays music.
		if (PreferencesManager.getInstance(this).getBooleanValue("musicValue", true)) {
			SoundManager.getInstance(this).setBackgroundMusicState(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coins change on other screens, such as when a level's hint is spent, so the count is
		// reread on every return.
		showCoins();
	}

	@Override
	public void onClick(View v) {
		SoundManager.getInstance(this).playSounds(R.raw.click);

		if (v.getId() == R.id.shop) {
			openDialog(new ShopDialog(this));
		} else {
			Intent i = new Intent(this, StagesActivity.class);
			// Any click that is not the shop comes from stage1 or stage2, so every id other than
			// stage1 maps to 2.
			i.putExtra("stage", v.getId() == R.id.stage1 ? 1 : 2);
			startActivity(i);
		}
	}

	/** A remaining time as HH:MM:SS; 3,725,000 ms gives 01:02:05. */
	public static String convertMini(long ms) {
		// Hours are not capped at 24, so 90,000 s gives 25:00:00, and anything under 1000 ms gives
		// 00:00:00.
		long seconds = ms / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
