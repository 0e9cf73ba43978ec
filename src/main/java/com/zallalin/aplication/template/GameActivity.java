package com.zallalin.aplication.template;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalin.aplication.template.customComponents.PauseDialog;
import com.zallalin.aplication.template.customComponents.ShopDialog;
import com.zallalin.aplication.template.customComponents.VideoRewardDialog;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.PreferencesManager;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.ArrayList;

/**
 * One level: two pictures that differ in a few spots, found by tapping them before the time runs
 * out. The spots are the places where the pictures' pixels differ.
 */
public class GameActivity extends MasterActivity implements View.OnTouchListener {

	/** Seconds for a level, and seconds more after a watched video. */
	static final int LEVEL_TIME = 90;
	static final int VIDEO_TIME = 30;

	private LinearLayout pictures;
	private ImageView picture1, picture2;
	private TextView time;

	/** Zero-based level index. */
	int index;
	Bitmap original, marked1, marked2;
	/** The differences, as rectangles in picture pixels, and which of them are found. */
	ArrayList<Rect> spots = new ArrayList<Rect>();
	boolean[] found;
	int secondsLeft = LEVEL_TIME;

	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			showTime();
			if (secondsLeft > 0) {
				handler.postDelayed(this, 1000);
			} else {
				openDialog(new VideoRewardDialog(GameActivity.this));
			}
		}
	};

	private void findViews() {
		pictures = (LinearLayout) findViewById(R.id.pictures);
		picture1 = (ImageView) findViewById(R.id.picture1);
		picture2 = (ImageView) findViewById(R.id.picture2);
		time = (TextView) findViewById(R.id.time);
		hintsTextView = (TextView) findViewById(R.id.hintsTextView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		findViews();
		pictures.setOrientation(UIApplication.WIDTH > UIApplication.HEIGHT
				? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		index = getIntent().getIntExtra("index", 0);
		original = loadPicture(2 * index);
		Bitmap second = loadPicture(2 * index + 1);
		findSpots(original, second);
		found = new boolean[spots.size()];

		marked1 = original.copy(Bitmap.Config.ARGB_8888, true);
		marked2 = second.copy(Bitmap.Config.ARGB_8888, true);
		picture1.setImageBitmap(marked1);
		picture2.setImageBitmap(marked2);
		picture1.setOnTouchListener(this);
		picture2.setOnTouchListener(this);

		findViewById(R.id.hint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useHint();
			}
		});
		findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
				handler.removeCallbacks(tick);
				openDialog(new PauseDialog(GameActivity.this));
			}
		});

		showTime();
		showCoins();
	}

	private Bitmap loadPicture(int nameIndex) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(getResources(), getRes(Constants.getInstance().names.get(nameIndex)), options);
	}

	/**
	 * Each group of differing pixels that touch, diagonals included, is one spot.
	 */
	void findSpots(Bitmap a, Bitmap b) {
		int w = Math.min(a.getWidth(), b.getWidth());
		int h = Math.min(a.getHeight(), b.getHeight());
		int[] pa = new int[w * h];
		int[] pb = new int[w * h];
		a.getPixels(pa, 0, w, 0, 0, w, h);
		b.getPixels(pb, 0, w, 0, 0, w, h);

		boolean[] seen = new boolean[w * h];
		int[] stack = new int[w * h];
		for (int start = 0; start < w * h; start++) {
			if (seen[start] || pa[start] == pb[start]) {
				continue;
			}
			Rect spot = new Rect(start % w, start / w, start % w, start / w);
			int size = 0;
			stack[size++] = start;
			seen[start] = true;
			while (size > 0) {
				int p = stack[--size];
				int x = p % w, y = p / w;
				spot.union(x, y);
				for (int ny = Math.max(0, y - 1); ny <= Math.min(h - 1, y + 1); ny++) {
					for (int nx = Math.max(0, x - 1); nx <= Math.min(w - 1, x + 1); nx++) {
						int n = ny * w + nx;
						if (!seen[n] && pa[n] != pb[n]) {
							seen[n] = true;
							stack[size++] = n;
						}
					}
				}
			}
			spots.add(spot);
		}
	}

	/** A tap on a spot not yet found, in either picture, marks it. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Matrix inverse = new Matrix();
			((ImageView) v).getImageMatrix().invert(inverse);
			float[] point = {event.getX() - v.getPaddingLeft(), event.getY() - v.getPaddingTop()};
			inverse.mapPoints(point);

			// a finger is wider than a small spot, so a tap close by counts too
			int slack = original.getWidth() / 20;
			for (int i = 0; i < spots.size(); i++) {
				Rect near = new Rect(spots.get(i));
				near.inset(-slack, -slack);
				if (!found[i] && near.contains((int) point[0], (int) point[1])) {
					markSpot(i);
					break;
				}
			}
		}
		return true;
	}

	private void markSpot(int i) {
		found[i] = true;
		SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.blup);

		Rect spot = spots.get(i);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.GREEN);
		float radius = Math.max(spot.width(), spot.height()) / 2f + 6;
		for (Bitmap marked : new Bitmap[] {marked1, marked2}) {
			new Canvas(marked).drawCircle(spot.exactCenterX(), spot.exactCenterY(), radius, paint);
		}
		picture1.invalidate();
		picture2.invalidate();

		for (boolean f : found) {
			if (!f) {
				return;
			}
		}
		finishGame(true);
	}

	/** Spends a coin to mark a spot not yet found; with no coins the shop opens. */
	private void useHint() {
		SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
		PreferencesManager preferences = PreferencesManager.getInstance(this);
		int coins = preferences.getIntValue("hintsValue", Constants.startHintsValue);
		if (coins <= 0) {
			openDialog(new ShopDialog(this));
			return;
		}
		for (int i = 0; i < spots.size(); i++) {
			if (!found[i]) {
				preferences.setIntValue("hintsValue", coins - 1);
				showCoins();
				markSpot(i);
				return;
			}
		}
	}

	private void showTime() {
		time.setText(MainActivity.convertMini(secondsLeft * 1000L));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isDialogShown && secondsLeft > 0) {
			startClock();
		}
	}

	/** The countdown goes on, a second from now. */
	private void startClock() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
	}

	/** After the pause dialog, HOME leaves the level and the stage list; all else goes on. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dialog instanceof PauseDialog) {
			if (((PauseDialog) dialog).type == PauseDialog.HOME) {
				if (Constants.getInstance().stagesActivity != null) {
					Constants.getInstance().stagesActivity.finish();
				}
				finish();
			} else {
				startClock();
			}
		}
	}

	/** The video watched after the time ran out gives the level more time. */
	@Override
	public void rewardVideoDoneForActionID(String actionID) {
		if (Constants.watchVideoToNotLoose) {
			Constants.watchVideoToNotLoose = false;
			secondsLeft = VIDEO_TIME;
			showTime();
			startClock();
		} else {
			super.rewardVideoDoneForActionID(actionID);
		}
	}

	/**
	 * Ends the level and opens the result screen. A win at the highest unlocked level unlocks the
	 * next one.
	 */
	public void finishGame(boolean success) {
		handler.removeCallbacks(tick);
		Constants.lastPlayedIndex = index;
		Constants.image = original;
		if (success && index == Constants.INDEX) {
			Constants.INDEX = index + 1;
			PreferencesManager.getInstance(this).setIntValue("INDEX", Constants.INDEX);
		}

		Intent i = new Intent(this, FinishActivity.class);
		i.putExtra("isSuccess", success);
		startActivity(i);
		finish();
	}
}
