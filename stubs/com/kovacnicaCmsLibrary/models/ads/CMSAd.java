/*
 * Stand-in for the ad library's native ad: the texts and image link a test gives it. A tap on a
 * registered view tells the activity that the ad was clicked.
 */
package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.view.View;

import com.kovacnicaCmsLibrary.CMSMain;

import java.util.List;

public class CMSAd {

    private final String adID;
    private final String name;
    private final String callToAction;
    private final String imageLink;
    /** The action id the ad was given for, set by CMSMain. */
    public String actionID;

    public CMSAd(String adID, String name, String callToAction, String imageLink) {
        this.adID = adID;
        this.name = name;
        this.callToAction = callToAction;
        this.imageLink = imageLink;
    }

    public String getAdID() {
        return adID;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return imageLink;
    }

    public void registerViewForInteraction(final Activity activity, View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof CMSMain.CMSListener) {
                        ((CMSMain.CMSListener) activity).nativeDidClick(actionID);
                    }
                }
            });
        }
    }

    /** This stand-in has no label that must be shown with the ad. */
    public View mustIncludeView(Activity activity) {
        return null;
    }
}
