package com.zallalin.aplication.template;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.PreferencesManager;

/**
 * Base of every screen: hears the ad library's notices while it is in front, tracks the app's
 * dialogs and calls onFirstInit once the views have their sizes.
 */
public class MasterActivity extends Activity implements CMSMain.CMSListener, DialogInterface.OnDismissListener {

	/** Holds the banner. */
	protected RelativeLayout adView;

	/** True while one of the app's dialogs is open. */
	protected boolean isDialogShown = false;

	/** The player's coins, on the screens that show them. */
	public TextView hintsTextView;

	private boolean firstInitDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.INDEX = PreferencesManager.getInstance(this).getIntValue("INDEX", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CMSMain.setShowingActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CMSMain.setShowingActivity(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !firstInitDone) {
			firstInitDone = true;
			onFirstInit();
		}
	}

	/** Called once, when the window first has focus and the views have been laid out. */
	protected void onFirstInit() {
	}

	/** A drawable's id by its name, 0 when there is none. */
	public int getRes(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	/** Shows one of the app's dialogs; onDismiss hears when it closes. */
	public void openDialog(Dialog dialog) {
		isDialogShown = true;
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isDialogShown = false;
	}

	/** Shows the coins saved under "hintsValue". */
	protected void showCoins() {
		if (hintsTextView != null) {
			hintsTextView.setText(String.valueOf(PreferencesManager.getInstance(this)
					.getIntValue("hintsValue", Constants.startHintsValue)));
		}
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
	}

	public void bannerAvaiableForActionID(String actionID) {
	}

	/** Once the interstitial that back showed is closed, the screen that showed it closes. */
	@Override
	public void takeoverADhiddenForActionID(String actionID) {
		if (actionID.equals(getString(R.string.cms_back))) {
			finish();
		}
	}

	@Override
	public void nativeDidClick(String actionID) {
	}

	/**
	 * A rewarded video was watched to its end. The shop's video pays Constants.watchVideoReward
	 * coins; GameActivity takes the one that lets a level go on.
	 */
	@Override
	public void rewardVideoDoneForActionID(String actionID) {
		PreferencesManager preferences = PreferencesManager.getInstance(this);
		preferences.setIntValue("hintsValue",
				preferences.getIntValue("hintsValue", Constants.startHintsValue) + Constants.watchVideoReward);
		showCoins();
	}
}
