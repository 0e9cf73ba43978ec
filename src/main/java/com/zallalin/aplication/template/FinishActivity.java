/*
 * Shows the end-of-level screen: a solved or failed status, the finished picture inside a frame
 * sized to it, and two buttons that either close the level screens or open the next or same level
 * in GameActivity. onCreate sets up the views at zero scale, and onFirstInit sizes the frame once
 * layout is known and starts the pop-in animation, or waits for an interstitial to close and does
 * it in takeoverADhiddenForActionID. CMSMain callbacks drive the ads: a banner's height changes
 * trigger a delayed resize of the picture, and a native ad is filled in by showNativeAd. The
 * nativeShowed flag keeps a second availability callback from refilling the ad; removeNativeAd
 * clears it.
 */
package com.zallalin.aplication.template;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.ImageHelper;
import com.zallalin.aplication.template.helpers.NativeAdTitleFormat;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class FinishActivity extends MasterActivity {

	/**
	 * Banner container; bannerAvaiableForActionID watches its layout to resize the picture when
	 * the banner changes the free space.
	 */
	private RelativeLayout adView;
	private ImageView status, button1, button2, preview, frame;
	private RelativeLayout upper;
	
	/**
	 * Level index passed to GameActivity by button2: the next level after a win, the same level
	 * after a failure.
	 */
	int indexToOpenNext;
	
	boolean nativeShowed = false;
	
	private View nativeAd;
	private LinearLayout llNativeItemRoot;
	private CMSAutoResizeTextView txtNativeAdTitle;
	private ImageView imgNativeAd;
	private RelativeLayout rlMustViewHolder;
	private CMSAutoResizeTextView txtNativeAdButtonTitle;
	private ProgressBar pgLoading;
	/**
	 * Width-to-height ratio of Constants.image; stays 1 when there is no image, so the resized
	 * preview is then square.
	 */
	float imageAspect = 1;
	/**
	 * Height of adView at its last layout pass; starts at 0, so the first layout with a real
	 * height counts as a change.
	 */
	int lastHeight = 0;

	private void findViews() {
		adView = (RelativeLayout) findViewById(R.id.adView);
		status = (ImageView) findViewById(R.id.status);
		upper = (RelativeLayout) findViewById(R.id.upper);
		preview = (ImageView) findViewById(R.id.preview);
		frame = (ImageView) findViewById(R.id.frame);
		button1 = (ImageView) findViewById(R.id.button1);
		button2 = (ImageView) findViewById(R.id.button2);
		
		nativeAd = findViewById(R.id.nativeAd);
		llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
		txtNativeAdTitle = (CMSAutoResizeTextView)findViewById(R.id.txtNativeAdTitle);
		imgNativeAd = (ImageView)findViewById(R.id.imgNativeAd);
		rlMustViewHolder = (RelativeLayout)findViewById(R.id.rlMustViewHolder);
		txtNativeAdButtonTitle = (CMSAutoResizeTextView)findViewById(R.id.txtNativeAdButtonTitle);		
		pgLoading = (ProgressBar)findViewById(R.id.pgLoading);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);

		findViews();

		// A missing extra counts as a win.
		boolean isSuccess = getIntent().getBooleanExtra("isSuccess", true);

		if (isSuccess) {
			status.setImageResource(getRes("level_solved"));

			// Offer "next" only if a next level exists and it is not the first level past the free ones
			if ((Constants.lastPlayedIndex + 1) < (Constants.getInstance().names.size()) / 2
					&& Constants.lastPlayedIndex + 1 != (Float.valueOf(Constants.getInstance().getValue("freeQuestionsPercent")) / 100) * ((Constants
							.getInstance().names.size() / 2.0f))) {
				button2.setImageResource(getRes("next_btn"));
				indexToOpenNext = Constants.lastPlayedIndex + 1;
			} else {
				button2.setVisibility(View.INVISIBLE);
			}

		} else {
			status.setImageResource(getRes("level_failed"));
			button2.setImageResource(getRes("retry_btn"));
			indexToOpenNext = Constants.lastPlayedIndex;
		}

		preview.setImageBitmap(Constants.image);
		// The aspect is taken only when an image exists, which also avoids dividing by a missing
		// height.
		if(Constants.image != null) {
			imageAspect = (float) Constants.image.getWidth() / Constants.image.getHeight();
		}
		
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager
						.getInstance(getApplicationContext())
						.playSounds(R.raw.click);

				// Finishing both this screen and the stage list returns the user past the level
				// selection.
				finish();
				if (Constants.getInstance().stagesActivity != null) {
					Constants.getInstance().stagesActivity.finish();
				}

			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager
						.getInstance(getApplicationContext())
						.playSounds(R.raw.click);

				Intent i = new Intent(FinishActivity.this,
						GameActivity.class);

				
				i.putExtra("index", indexToOpenNext);
				startActivity(i);
				// Finishing here keeps this screen from staying under the new game on the back
				// stack.
				finish();

			}
		});

		// All animated views start invisible at scale 0; animateObjects grows them to 1, so if it
		// never runs they stay hidden.
		setScaleToAll(0);
	}

	/**
	 * Runs after layout, when the ImageView's image matrix holds the real fit scale that the frame
	 * size depends on.
	 */
	@Override
	protected void onFirstInit() {	
		super.onFirstInit();
		
		Drawable d = preview.getDrawable();
		Matrix m = new Matrix();
		
		m.set(preview.getImageMatrix());
		float[] values = new float[9];
		m.getValues(values);
		
		// Intrinsic size times the matrix scale gives the shown size, e.g. 400x300 at scale 0.5 is
		// 200x150, and the frame becomes 210x157 after the 5% margin and int truncation.
		int width = (int) (d.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
		int height = (int) (d.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);

		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int)(width * 1.05f),(int)(height * 1.05f)  );
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		frame.setLayoutParams(params);
		frame.setBackgroundResource(getRes("picture_frame"));
		
		// When no interstitial is shown the animation runs at once; otherwise
		// takeoverADhiddenForActionID starts it when that ad closes.
		if (!CMSMain.showInterstitialForActionID(this,
				getString(R.string.cms_finish))) {
			animateObjects();
		}
	}

	/**
	 * Pops the status, picture block and both buttons in one after another: starts 300 ms apart
	 * with 300 ms durations, so each begins as the one before it ends, and the overshoot
	 * interpolator makes them bounce past full size.
	 */
	private void animateObjects() {

		ObjectAnimator statusAnim = ObjectAnimator.ofFloat(
				findViewById(R.id.status), "scaleX", 0f, 1f);
		ObjectAnimator statusAnimY = ObjectAnimator.ofFloat(
				findViewById(R.id.status), "scaleY", 0f, 1f);
		statusAnim.setStartDelay(150);
		statusAnimY.setStartDelay(150);
		// Only the X animator gets the sound listener, so each view plays one sound rather than
		// two.
		setListenerToAnimation(statusAnim);

		ObjectAnimator upperAnim = ObjectAnimator.ofFloat(upper,
				"scaleX", 0f, 1f);
		ObjectAnimator upperAnimY = ObjectAnimator.ofFloat(upper,
				"scaleY", 0f, 1f);
		upperAnim.setStartDelay(450);
		upperAnimY.setStartDelay(450);
		setListenerToAnimation(upperAnim);

		ObjectAnimator button1Anim = ObjectAnimator.ofFloat(button1, "scaleX",
				0f, 1f);
		ObjectAnimator button1AnimY = ObjectAnimator.ofFloat(button1,
				"scaleY", 0f, 1f);
		button1Anim.setStartDelay(750);
		button1AnimY.setStartDelay(750);
		setListenerToAnimation(button1Anim);

		ObjectAnimator button2Anim = ObjectAnimator.ofFloat(button2, "scaleX",
				0f, 1f);
		ObjectAnimator button2AnimY = ObjectAnimator.ofFloat(button2, "scaleY",
				0f, 1f);
		button2Anim.setStartDelay(1050);
		button2AnimY.setStartDelay(1050);
		setListenerToAnimation(button2Anim);

		AnimatorSet as = new AnimatorSet();
		as.playTogether(statusAnim, upperAnim, button1Anim, button2Anim,
				statusAnimY, upperAnimY, button1AnimY, button2AnimY);
		as.setInterpolator(new OvershootInterpolator());
		as.setDuration(300);
		as.start();
	}

	/**
	 * Plays the pop sound when the given animator starts, which with the start delays spaces the
	 * four sounds in time.
	 */
	private void setListenerToAnimation(ObjectAnimator animation) {
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				SoundManager.getInstance(getApplicationContext()).playSounds(
						R.raw.blup);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
	}

	private void setScaleToAll(float scale) {
		status.setScaleX(scale);
		status.setScaleY(scale);
		upper.setScaleX(scale);
		upper.setScaleY(scale);
		button1.setScaleX(scale);
		button1.setScaleY(scale);
		button2.setScaleX(scale);
		button2.setScaleY(scale);

	}

	@Override
	public void onBackPressed() {

		// isDialogShown comes from MasterActivity; while a dialog is up, the default back handling
		// runs instead of the interstitial.
		if (isDialogShown) {
			super.onBackPressed();
		} else if (!CMSMain.showInterstitialForActionID(this,
				getString(R.string.cms_back))) {
			// Reached only when no interstitial was shown; if one was, this screen stays open.
			finish();
		}

	}

	@Override
	public void takeoverADhiddenForActionID(String actionID) {

		super.takeoverADhiddenForActionID(actionID);

		// The finish action is matched case-sensitively, while the app-exit action below is
		// matched ignoring case.
		if (actionID.equals(getString(R.string.cms_finish))) {
			animateObjects();
		}

		// Closing the ad for app exit finishes both this screen and the stage list.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_app_exit))) {
			if (Constants.getInstance().stagesActivity != null) {
				Constants.getInstance().stagesActivity.finish();
			}
			finish();
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		

	}
	
	@Override
	public void bannerAvaiableForActionID(String actionID) {
		super.bannerAvaiableForActionID(actionID);
	
		if (adView != null) {
			adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
	
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Only a real height change schedules a resize, so repeated layout passes at
					// the same banner height do nothing.
					if( ((bottom-top) != lastHeight)) {
						
						// Resize preview and frame once the banner has changed the available space
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Drawable d = preview.getDrawable();
								Matrix m = new Matrix();
								
								m.set(preview.getImageMatrix());
								float[] values = new float[9];
								m.getValues(values);
								
								int width = (int) (d.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
								int height = (int) (d.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
								// The width is rebuilt from the new shown height to keep the image
								// ratio: height 300 and aspect 1.5 give width 450.
								preview.getLayoutParams().width = (int)(height * imageAspect);
								
								frame.getLayoutParams().width = (int)(width * 1.05f);
								frame.getLayoutParams().height = (int)(height * 1.05f);
								preview.invalidate();
								frame.setBackgroundResource(getRes("picture_frame"));
							}
						}, 500);
					}
	
					// Stored after the check so that the next pass compares against this height.
					lastHeight = (bottom-top);
				}
					
			});
		}
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		if(actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
			// Once a native ad is showing, later availability callbacks leave it in place.
			if (!nativeShowed) {
				showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)));
			}
		}
	}

	private void showNativeAd(CMSAd nativeAd) {
		// A null ad changes nothing, not even the current visibility.
		if (nativeAd != null) {
			
			// Offline, or with natives turned off for this screen in the config, the ad area is
			// hidden instead.
			if(UIApplication.isOnline(getApplicationContext()) && UIApplication.checkForNative("nativesFinish")) {
				nativeShowed = true;
				this.nativeAd.setVisibility(View.VISIBLE);
				
				// Colors are config values without the leading #; Color.parseColor throws
				// IllegalArgumentException if a value is not a valid hex color.
				this.nativeAd.setBackgroundColor(Color.parseColor("#"+Constants.getInstance().getValue("nativesFinishBgdColor")));

				
				txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));
				txtNativeAdTitle.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativesFinishTitleColor")));
				
				GradientDrawable shape =  new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				
				if(Constants.getInstance().getValue("nativesFinishCtaRadius").equalsIgnoreCase("YES")) {
					// A 5 dp radius is used for all four corners; the eight values are x and y
					// radii for each corner.
					float radius = ImageHelper.convertDpToPixel(5, this);
					shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
				}
				
				shape.setColor(Color.parseColor("#"+Constants.getInstance().getValue("nativesFinishCtaBgdColor")));
				
				if(Constants.getInstance().getValue("nativesFinishCtaStroke").equalsIgnoreCase("YES")) {
					int strokeWidth = (int) ImageHelper.convertDpToPixel(3, this);
					shape.setStroke(strokeWidth, Color.parseColor("#"+Constants.getInstance().getValue("nativesFinishCtaStrokeColor")));
				}
				
				txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
				txtNativeAdButtonTitle.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativesFinishCtaTextColor")));
				txtNativeAdButtonTitle.setBackgroundDrawable(shape);
				
				// The item stays hidden behind the spinner until the image loads. If loading fails,
				// the ad view is hidden; if it is cancelled, the spinner remains.
				llNativeItemRoot.setVisibility(View.INVISIBLE);
				pgLoading.setVisibility(View.VISIBLE);
				
				String link = nativeAd.splashHorizontalLink();
				ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				    	pgLoading.setVisibility(View.VISIBLE);
				    }
				     
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {	
				    	removeNativeAd();
				    }
				     
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    	
				    	if (pgLoading != null && llNativeItemRoot != null) {
					    	pgLoading.setVisibility(View.INVISIBLE);
							llNativeItemRoot.setVisibility(View.VISIBLE);
						}
				    }
				     
				    @Override
				    public void onLoadingCancelled(String imageUri, View view) {  
				    }
				});
				
				List<View> mViews = new ArrayList<View>();
				mViews.add(txtNativeAdTitle);
				mViews.add(txtNativeAdButtonTitle);
				mViews.add(imgNativeAd);
				// Registers only the title, button and image as clickable parts of the ad
				// container.
				nativeAd.registerViewForInteraction(this, this.nativeAd, mViews);
				View mustView = nativeAd.mustIncludeView(this);
				// Old content is removed first so that refilling the ad after a click does not
				// stack views.
				if(rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
					rlMustViewHolder.removeAllViews();
				}
				if(mustView != null && rlMustViewHolder != null) {
					rlMustViewHolder.addView(mustView);
				}
				// Reports this ad's ID to CMSMain once its views are set up.
				CMSMain.nativeAdUsed(this, nativeAd.getAdID());
			} else {
				removeNativeAd();
			}
		} 
	}
	
	/**
	 * Clearing nativeShowed lets the next availability callback show a new ad.
	 */
	private void removeNativeAd() {
		nativeShowed = false;
		nativeAd.setVisibility(View.GONE);
	}
	
	@Override
	public void nativeDidClick(String actionID) {
		super.nativeDidClick(actionID);
		// Asks for a fresh ad right after a click and shows it without checking nativeShowed,
		// replacing the current one.
		showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Applies only when the screen is backgrounded, not when it closes, and only when CMSMain
		// asks for native ads to be dropped.
		if (!isFinishing()) {
			if (CMSMain.shouldRemoveNativeAd()) {
				removeNativeAd();
			}
		}
	}
}
