/*
 * Shop dialog that pays out a timed daily reward, offers a rewarded video and shows an optional
 * native ad. onCreate binds the views and shows the collect image when DRManager reports a reward
 * is due. It also hides the video area when no video is ready and wires the click handlers. While
 * the dialog is started it is registered as a DRObserver: onTimeTick shows the countdown,
 * onTimeFinish restores the collect image, and onStop unregisters it. Collecting adds
 * Constants.hourlyReward to the "hintsValue" preference and refreshes the hint counter of a
 * MainActivity or GameActivity host.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallalin.aplication.template.GameActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.ImageHelper;
import com.zallalin.aplication.template.helpers.NativeAdTitleFormat;
import com.zallalin.aplication.template.helpers.PreferencesManager;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ShopDialog extends Dialog implements DRObserver, View.OnClickListener {

    /* Flag */

    boolean                     firstInit = true;

    /* Activity */

    Activity                    mContext;

    /* Views */

    private ImageView close;

    private View dailyReward;
    /**
     * Countdown text inside the daily-reward view. It is hidden while a reward is collectable and
     * shown again by onTimeTick.
     */
    AutofitTextView rewardTextView;
    /**
     * Shows how many hints one daily collect adds, taken from Constants.hourlyReward.
     */
    public AutofitTextView countReward;
    private AutofitTextView rewardText;

    /**
     * Wrapper around the watch-video button. onCreate makes it INVISIBLE, keeping its layout
     * space, when no rewarded video is ready.
     */
    private RelativeLayout watchVideoContainer;
    private ImageView watchImage;
    private AutofitTextView watchVideoReward;

    /* Native Ad Views */

    private View nativeAd;
    private LinearLayout llNativeItemRoot;
    private CMSAutoResizeTextView txtNativeAdTitle;
    private ImageView imgNativeAd;
    private RelativeLayout rlMustViewHolder;
    private CMSAutoResizeTextView txtNativeAdButtonTitle;
    private ProgressBar pgLoading;

    /* Init Views */

    private void findViews(){

        /* Views */

        close = (ImageView)findViewById(R.id.close);

        // These lookups need the dialog_shop layout to be set already. timeLeft, hintCount and
        // rewardUp are looked up inside dailyReward in onCreate instead.
        watchVideoContainer = (RelativeLayout)findViewById(R.id.watchVideoContainer);
        watchImage = (ImageView)findViewById(R.id.watchImage);

        rewardText = (AutofitTextView) findViewById(R.id.rewardText);
        watchVideoReward = (AutofitTextView) findViewById(R.id.watchVideoReward);

        dailyReward = findViewById(R.id.dailyReward);

        /* Native Ad Views */

        nativeAd = findViewById(R.id.nativeAd);
        llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        txtNativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
        rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        txtNativeAdButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        pgLoading = (ProgressBar) findViewById(R.id.pgLoading);

    }

    public ShopDialog(Activity context) {
        super(context, R.style.AnimatingDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop);
        findViews();

        setClickListeners();

        /* Daily Reward */

        rewardTextView = (AutofitTextView) dailyReward.findViewById(R.id.timeLeft);
        countReward = (AutofitTextView) dailyReward.findViewById(R.id.hintCount);
        // When a reward is already collectable, the button gets the collect image and the
        // countdown is hidden. Otherwise the layout's own image stays until DRManager calls back.
        if(DRManager.getInstance().isDailyRewardAvailable(getContext())) {

            ImageView rewardUp = (ImageView) dailyReward.findViewById(R.id.rewardUp);

            rewardUp.setImageResource(getContext()
                    .getResources()
                    .getIdentifier("daily_reward_collect_btn", "drawable",
                            getContext().getPackageName()));

            rewardTextView.setVisibility(View.GONE);

        }

        // Shows the configured amounts, e.g. with hourlyReward at 5 the daily button reads "5".
        countReward.setText(String.valueOf(Constants.hourlyReward));

        /* Watch Video */

        boolean hasVideo = CMSMain.isADreadyForActionID(mContext,
                mContext.getString(R.string.cms_video));

        // Checked once at creation. With no video ready the container disappears for the life of
        // this dialog and a toast explains why. Nothing here shows it again if a video becomes
        // ready later.
        if(!hasVideo) {

            watchVideoContainer.setVisibility(View.INVISIBLE);
            Toast.makeText(mContext, "Reward video currently unavailable", Toast.LENGTH_LONG).show();

        }

        watchVideoReward.setText(String.valueOf(Constants.watchVideoReward));

        // Availability is checked again on every tap, so a tap while the countdown runs does
        // nothing.
        dailyReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(DRManager.getInstance().isDailyRewardAvailable(getContext())) {

                    // The configured wait is in seconds and DRManager takes milliseconds, e.g.
                    // "86400" becomes 86,400,000. A non-numeric value makes Integer.valueOf throw
                    // NumberFormatException. Above 2,147,483 seconds the int product overflows.
                    int timeToShowDailyRewardInSeconds = Integer.valueOf(Constants.getInstance()
                            .getValue("dailyRewardTime"));

                    DRManager.getInstance().rewardCollected(getContext(), timeToShowDailyRewardInSeconds * 1000);

                    ImageView rewardUp = (ImageView) dailyReward.findViewById(R.id.rewardUp);

                    // Resource id 0 clears the image, so the button shows nothing until
                    // onTimeFinish sets the collect image again.
                    rewardUp.setImageResource(0);

                    // The new total is the stored count plus hourlyReward, e.g. 12 stored plus 5
                    // gives 17. With nothing stored, counting starts from
                    // Constants.startHintsValue.
                    int currNumOfCoins = PreferencesManager.getInstance(getContext()).getIntValue("hintsValue",
                            Constants.startHintsValue);

                    int dailyRewardCoins = Constants.hourlyReward;

                    PreferencesManager.getInstance(getContext()).setIntValue("hintsValue", (currNumOfCoins + dailyRewardCoins));

                    SoundManager.getInstance(getContext()).playSounds(R.raw.add_hints);

                    // Only a MainActivity or GameActivity host gets its hintsTextView refreshed.
                    // Any failure while updating is swallowed, and the preference has already been
                    // saved by then.
                    try{

                        if(mContext instanceof MainActivity)
                            ((MainActivity)mContext).hintsTextView.setText(String.valueOf(PreferencesManager.getInstance(getContext())
                                    .getIntValue("hintsValue", Constants.startHintsValue)));

                        if(mContext instanceof GameActivity)
                            ((GameActivity)mContext).hintsTextView.setText(String.valueOf(PreferencesManager.getInstance(getContext())
                                    .getIntValue("hintsValue", Constants.startHintsValue)));

                    } catch (Exception ignored){

                    }

                }

            }
        });

        watchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Readiness is checked again at tap time, so a video that became unavailable since
                // onCreate is simply not shown.
                boolean hasVideo = CMSMain.isADreadyForActionID(mContext,
                        mContext.getString(R.string.cms_video));

                if(hasVideo)
                    CMSMain.showVideoRewardlForActionID(mContext,
                            mContext.getString(R.string.cms_video));

            }
        });

        /* Init Drawables */

        initDrawables();

    }

    /**
     * Called at the end of onCreate, after every text view is bound. The three daily-reward texts
     * share the "timeColor" value and the video price uses "shopPriceColor". The price size scales
     * with UIApplication.scale, e.g. a scale of 1.5 gives 15sp.
     */
    protected void initDrawables() {

        rewardTextView.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("timeColor")));
        rewardTextView.setTypeface(MainActivity.typeface);

        rewardText.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("timeColor")));
        rewardText.setTypeface(MainActivity.typeface);

        countReward.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("timeColor")));
        countReward.setTypeface(MainActivity.typeface);

        watchVideoReward.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("shopPriceColor")));
        watchVideoReward.setTypeface(MainActivity.typeface);

        watchVideoReward.setTextSize(10.0f*UIApplication.scale);

    }

    /**
     * The watch image has no measured size during onCreate. So the video container is resized
     * here, after layout, to the image's exact width and height and centred in its parent.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(firstInit) {

            firstInit = false;

            /* Match Video Container Size To Watch Image */

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(watchImage.getWidth(), watchImage.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            findViewById(R.id.videoContainer).setLayoutParams(params);

            /* Show Native Ad once the window is focused */

            showNativeAd(CMSMain.getNativeAdForActionID(mContext, mContext.getString(R.string.cms_native)));

        }

    }

    /**
     * Only the close button uses this dialog as its listener. The daily reward and the watch image
     * get their own listeners in onCreate.
     */
    private void setClickListeners(){

        close.setOnClickListener(this);

    }

    /**
     * Called by DRManager while a countdown runs. It formats the remaining time with
     * MainActivity.convertMini and makes the text visible again, since onCreate may have hidden
     * it.
     */
    @Override
    public void onTimeTick(long millisLeft) {
        rewardTextView.setText(MainActivity.convertMini(millisLeft));
        rewardTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the countdown ends. It switches the button back to the collect image and blanks
     * the countdown text, which stays visible but empty.
     */
    @Override
    public void onTimeFinish() {
        ImageView rewardUp = (ImageView) dailyReward.findViewById(R.id.rewardUp);

        rewardUp.setImageResource(getContext()
                .getResources()
                .getIdentifier("daily_reward_collect_btn", "drawable",
                        getContext().getPackageName()));

        rewardTextView.setText("");
    }

    /**
     * Registers this dialog with DRManager before the superclass start, so ticks reach these
     * views. onStop removes the registration.
     */
    @Override
    protected void onStart() {

        DRManager.getInstance().onResume(this);

        super.onStart();
    }

    @Override
    protected void onStop() {

        DRManager.getInstance().onStop(this);

        super.onStop();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:

                dismiss();

                break;

        }

    }

    /* Native Advertising */

    private void showNativeAd(CMSAd nativeAd){

        // Follows the same flow as the pause dialog's ad and reads the same "nativesPause"
        // settings, so one set of values enables and styles both. The parameter shadows the view
        // field, hence this.nativeAd for the container. A null ad leaves the container untouched.
        if(nativeAd!=null) {

            if (UIApplication.isOnline(mContext) && UIApplication.checkForNative("nativesPause")) {

                this.nativeAd.setVisibility(View.VISIBLE);

                this.nativeAd.setBackgroundColor(Color.parseColor("#" +
                        Constants.getInstance().getValue("nativesPauseBgdColor")));

                /* Title */

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));

                txtNativeAdTitle.setTextColor(Color.parseColor("#" +
                        Constants.getInstance().getValue("nativesPauseTitleColor")));

                /* Button Background */

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                /* CTA Radius */

                if(Constants.getInstance().getValue("nativesPauseCtaRadius").equalsIgnoreCase("YES")) {

                    float radius = ImageHelper.convertDpToPixel(5.0f, mContext);

                    // Four corners, each with an x and a y radius of 5dp.
                    float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

                    shape.setCornerRadii(radii);

                }

                shape.setColor(Color.parseColor("#" +
                        Constants.getInstance().getValue("nativesPauseCtaBgdColor")));

                /* Stroke */

                if(Constants.getInstance().getValue("nativesPauseCtaStroke").equalsIgnoreCase("YES")){

                    int strokeWidth = (int) ImageHelper.convertDpToPixel(3.0f, mContext);

                    shape.setStroke(strokeWidth, Color.parseColor("#" +
                            Constants.getInstance().getValue("nativesPauseCtaStrokeColor")));

                }

                /* CTA Button */

                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());

                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" +
                        Constants.getInstance().getValue("nativesPauseCtaTextColor")));

                txtNativeAdButtonTitle.setBackgroundDrawable(shape);

                /* Set layout to invisible */

                llNativeItemRoot.setVisibility(View.INVISIBLE);
                // Spinner on and content hidden until onLoadingComplete. A failed or cancelled
                // load leaves them that way.
                pgLoading.setVisibility(View.VISIBLE);

                /* Set Image For Ad */

                String link = nativeAd.splashHorizontalLink();

                ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                        pgLoading.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        if(pgLoading!=null && llNativeItemRoot!=null) {

                            pgLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // Taps on the title, button and image are registered as ad interactions.
                List<View> views = new ArrayList<>();

                views.add(txtNativeAdTitle);
                views.add(txtNativeAdButtonTitle);
                views.add(imgNativeAd);

                /* Register This View For Listening Clicks On It */

                nativeAd.registerViewForInteraction(mContext, this.nativeAd, views);

                /* If Must View Has Added Then You Can Include it */

                View mustView = nativeAd.mustIncludeView(mContext);

                // Removes any earlier must-include view before the new one is added.
                if(rlMustViewHolder!=null && rlMustViewHolder.getChildCount()>0)
                    rlMustViewHolder.removeAllViews();

                if(mustView!=null)
                    rlMustViewHolder.addView(mustView);

                /* Call This Method To Increase Native Ad Showed Counter to CMS */

                CMSMain.nativeAdUsed(mContext, nativeAd.getAdID());

            } else {

                // Runs when an ad exists but the device is offline or native ads are switched off
                // for this key.
                removeNativeAd();

            }

        }

    }

    private void removeNativeAd(){

        this.nativeAd.setVisibility(View.GONE);

    }

}
