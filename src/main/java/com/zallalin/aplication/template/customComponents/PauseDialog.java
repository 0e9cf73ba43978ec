/*
 * Pause menu dialog with home, continue and a music toggle, plus an optional native ad. onCreate
 * inflates the layout, binds the views through findViews and sets the music icon from the saved
 * preference. The first window-focus callback then fetches and renders the native ad. Home and
 * continue store their choice in the public type field and dismiss. The music button flips the
 * "musicValue" preference and the sound player without closing the dialog. The owning activity in
 * mContext serves every resource, preference and ad call.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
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
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.ImageHelper;
import com.zallalin.aplication.template.helpers.NativeAdTitleFormat;
import com.zallalin.aplication.template.helpers.PreferencesManager;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class PauseDialog extends Dialog implements View.OnClickListener{

    /* Variables */

    boolean                     firstInit = true;

    /**
     * Values stored in type. There is no 2, and type stays 0 until a button is tapped.
     */
    public static final int     HOME = 1;
    public static final int     CONTINUE = 3;
    public static final int     MUSIC = 4;

    /**
     * Last button choice. A back-press dismiss does not change it, so it can still read 0, or
     * MUSIC if only the music button was tapped.
     */
    public int                  type;

    /* Activity */

    Activity                    mContext;

    /* Views */

    private LinearLayout        head;

    private ImageView            home;
    private ImageView            continueBtn;
    private ImageView            music;

    /* Native Ad Views */

    private View                nativeAd;
    private LinearLayout        llNativeItemRoot;
    private CMSAutoResizeTextView txtNativeAdTitle;
    private ImageView           imgNativeAd;
    private RelativeLayout      rlMustViewHolder;
    private CMSAutoResizeTextView txtNativeAdButtonTitle;
    private ProgressBar         pgLoading;

    /* Init Views */

    private void findViews(){

        // Must run after setContentView in onCreate, since every lookup searches the inflated
        // dialog_pause layout. The native ad views are found here but filled in only by
        // showNativeAd.
        this.head = (LinearLayout)findViewById(R.id.head);

        this.home = (ImageView) findViewById(R.id.home);
        this.continueBtn = (ImageView) findViewById(R.id.continueBtn);

        this.music = (ImageView) findViewById(R.id.music);

        this.home.setOnClickListener(this);
        this.continueBtn.setOnClickListener(this);

        this.music.setOnClickListener(this);

        /* Native Ad Views */

        nativeAd = findViewById(R.id.nativeAd);
        llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        txtNativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
        rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        txtNativeAdButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        pgLoading = (ProgressBar) findViewById(R.id.pgLoading);

    }

    /**
     * Returns the owning activity, so preference lookups here use the activity context rather than
     * the application object.
     */
    private Context getApplicationContext(){
        return mContext;
    }

    /**
     * The activity is kept both for the Dialog superclass and for later resource, preference and
     * ad calls.
     */
    public PauseDialog(Activity context) {
        super(context, R.style.AnimatingDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pause);
        findViews();

        setMusic();

    }

    /**
     * Runs whenever focus is gained or lost. The first call, whichever it is, does the work and
     * later calls do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(firstInit) {

            firstInit = false;

            /* Show Native Ad once the window is focused */

            showNativeAd(CMSMain.getNativeAdForActionID(mContext, mContext.getString(R.string.cms_native)));

        }

    }

    /**
     * Home and continue both dismiss right after setting type. Music leaves the dialog open, so it
     * can be toggled again and again.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.home:

                type = HOME;

                dismiss();

                break;
            case R.id.music:

                type = MUSIC;

                clickOnMusicButton();

                break;
            case R.id.continueBtn:

                type = CONTINUE;

                dismiss();

                break;
        }

    }

    /* Music */

    private void setMusic(){

        // The preference defaults to true, so with nothing stored the music shows as on. The
        // drawable name is built at runtime: true gives "sound_big_btn" and false gives
        // "sound_big_off_btn".
        boolean isMusicOn = PreferencesManager.getInstance(getApplicationContext())
                .getBooleanValue("musicValue", true);

        music.setImageResource(mContext.getResources().getIdentifier(
                "sound_big" + (isMusicOn ? "" : "_off")+"_btn"
                , "drawable", mContext.getPackageName()));

    }

    /**
     * Flips the stored music state. With music on, the icon becomes "sound_big_off_btn",
     * "musicValue" is saved as false and the player is told false. All three steps use the single
     * isMusicOn read taken here, before the write.
     */
    private void clickOnMusicButton(){

        boolean isMusicOn = PreferencesManager.getInstance(getApplicationContext())
                .getBooleanValue("musicValue", true);

        music.setImageResource(mContext.getResources().getIdentifier(
                "sound_big" + (isMusicOn ? "_off" : "")+"_btn"
                , "drawable", mContext.getPackageName()));

        PreferencesManager.getInstance(getApplicationContext())
                .setBooleanValue("musicValue", !isMusicOn);

        // Any exception from the sound player is swallowed, so the icon and the preference change
        // even when the player does not.
        try {

            // The new state, so the player matches the preference just written.
            SoundManager.getInstance(mContext)
                    .setBackgroundMusicState(!isMusicOn);

        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /* Native Advertising */

    private void showNativeAd(CMSAd nativeAd){

        // A null ad leaves the container as the layout defines it. removeNativeAd runs only when
        // an ad exists but the device is offline or the "nativesPause" check fails. The parameter
        // shadows the nativeAd field, so this.nativeAd is the container view and nativeAd is the
        // ad data.
        if(nativeAd!=null) {

            if (UIApplication.isOnline(mContext) &&
                    UIApplication.checkForNative("nativesPause")) {

                this.nativeAd.setVisibility(View.VISIBLE);

                // Colours come from Constants as hex digits without the leading '#', which is
                // prepended here. A malformed value makes Color.parseColor throw
                // IllegalArgumentException.
                this.nativeAd.setBackgroundColor(Color.parseColor
                        ("#" + Constants.getInstance().getValue("nativesPauseBgdColor")));

                /* Title */
                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));
                txtNativeAdTitle.setTextColor(Color.parseColor
                        ("#" + Constants.getInstance().getValue("nativesPauseTitleColor")));

                // Builds the call-to-action background as a plain rectangle. The "YES" flags read
                // below optionally round and outline it.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                if(Constants.getInstance().getValue("nativesPauseCtaRadius").equalsIgnoreCase("YES")) {

                    float radius = ImageHelper.convertDpToPixel(5.0f, mContext);

                    // Eight values because each of the four corners takes an x and a y radius, all
                    // 5dp here.
                    float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

                    shape.setCornerRadii(radii);

                }

                shape.setColor(Color.parseColor
                        ("#" + Constants.getInstance().getValue("nativesPauseCtaBgdColor")));

                if(Constants.getInstance().getValue("nativesPauseCtaStroke").equalsIgnoreCase("YES")){

                    // The 3dp outline is converted to pixels and truncated to int, e.g. 3dp at
                    // density 2.0 gives 6 pixels.
                    int strokeWidth = (int) ImageHelper.convertDpToPixel(3.0f, mContext);

                    shape.setStroke(strokeWidth, Color.parseColor
                            ("#" + Constants.getInstance().getValue("nativesPauseCtaStrokeColor")));

                }

                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                txtNativeAdButtonTitle.setTextColor(Color.parseColor
                        ("#" + Constants.getInstance().getValue("nativesPauseCtaTextColor")));

                txtNativeAdButtonTitle.setBackgroundDrawable(shape);

                /* Set layout to invisible */

                llNativeItemRoot.setVisibility(View.INVISIBLE);
                // The content stays hidden behind the spinner until the image loads. INVISIBLE
                // keeps its space, so the layout does not shift when the content appears.
                pgLoading.setVisibility(View.VISIBLE);

                /* Set Image For Ad */

                String link = nativeAd.splashHorizontalLink();

                // Only onLoadingComplete reveals the content. If the image fails or is cancelled,
                // the spinner keeps showing and the title and button stay hidden.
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

                // Title, button and image are handed to the ad so taps on them count as ad
                // interactions. The container is passed separately.
                List<View> mViews = new ArrayList<>();

                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);

                /* Register This View For Listening Clicks On It */

                nativeAd.registerViewForInteraction(mContext, this.nativeAd, mViews);

                /* If Must View Has Added Then You Can Include it */

                View mustView = nativeAd.mustIncludeView(mContext);

                // Clearing the holder first keeps repeated calls from stacking several
                // must-include views.
                if(rlMustViewHolder!=null && rlMustViewHolder.getChildCount()>0)
                    rlMustViewHolder.removeAllViews();

                if(mustView!=null)
                    rlMustViewHolder.addView(mustView);

                /* Call This Method To Increase Native Ad Showed Counter to CMS */

                CMSMain.nativeAdUsed(mContext, nativeAd.getAdID());

            } else {

                removeNativeAd();

            }

        }

    }

    private void removeNativeAd(){

        nativeAd.setVisibility(View.GONE);

    }

}
