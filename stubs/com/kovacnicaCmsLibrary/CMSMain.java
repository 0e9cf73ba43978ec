/*
 * Stand-in for the ad and cross-promotion library. It reaches no server and serves no ad by
 * itself: only a test's own call gives it a native ad, an interstitial or a rewarded video, which
 * it then hands out, sending its notices to the showing activity.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.HashMap;
import java.util.HashSet;

public class CMSMain {

    /** The notices the library sends to an activity. */
    public interface CMSListener {
        void nativeAvaiableForActionID(String actionID);

        void takeoverADhiddenForActionID(String actionID);

        void nativeDidClick(String actionID);

        void rewardVideoDoneForActionID(String actionID);
    }

    private static final HashMap<String, CMSAd> nativeAds = new HashMap<String, CMSAd>();
    private static final HashSet<String> interstitials = new HashSet<String>();
    private static final HashSet<String> videos = new HashSet<String>();
    private static CMSListener showingActivity;

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        nativeAds.clear();
        interstitials.clear();
        videos.clear();
    }

    /** Called by an activity as it comes to the front (null as it leaves): it gets the notices. */
    public static void setShowingActivity(CMSListener activity) {
        showingActivity = activity;
        if (activity != null) {
            for (String actionID : nativeAds.keySet()) {
                activity.nativeAvaiableForActionID(actionID);
            }
        }
    }

    /** A test's own call: a native ad for the action id, handed out until another is given. */
    public static void giveNativeAd(String actionID, CMSAd ad) {
        ad.actionID = actionID;
        nativeAds.put(actionID, ad);
        if (showingActivity != null) {
            showingActivity.nativeAvaiableForActionID(actionID);
        }
    }

    /** A test's own call: one interstitial for the action id. */
    public static void giveInterstitial(String actionID) {
        interstitials.add(actionID);
    }

    /** A test's own call: one rewarded video for the action id. */
    public static void giveVideo(String actionID) {
        videos.add(actionID);
    }

    public static CMSAd getNativeAdForActionID(Context context, String actionID) {
        return nativeAds.get(actionID);
    }

    public static void nativeAdUsed(Context context, String adID) {
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    /** Shows a given interstitial as a dialog; once it closes, the activity hears of it. */
    public static boolean showInterstitialForActionID(final Activity activity, final String actionID) {
        if (!interstitials.remove(actionID)) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText("Ad");
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (activity instanceof CMSListener) {
                    ((CMSListener) activity).takeoverADhiddenForActionID(actionID);
                }
            }
        });
        dialog.show();
        return true;
    }

    public static boolean isADreadyForActionID(Context context, String actionID) {
        return videos.contains(actionID);
    }

    /** Plays a given video; its reward is told to the activity once it is done. */
    public static void showVideoRewardlForActionID(final Activity activity, final String actionID) {
        if (videos.remove(actionID)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof CMSListener) {
                        ((CMSListener) activity).rewardVideoDoneForActionID(actionID);
                    }
                }
            });
        }
    }
}
