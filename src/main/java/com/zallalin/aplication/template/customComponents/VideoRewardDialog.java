/*
 * Second-chance dialog shown during a game, where the player either accepts the loss or watches a
 * rewarded video. dieClicked and watchClicked let only the first choice act, and each choice
 * dismisses the dialog. Losing, backing out, or choosing watch with no video or network all call
 * finishGame(false) on the host. So mContext must be a GameActivity, or the cast throws
 * ClassCastException.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.GameActivity;
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.SoundManager;

public class VideoRewardDialog extends Dialog implements View.OnClickListener {

    /* Activity */

    Activity                    mContext;

    /* Variables */

    boolean dieClicked = false;
    boolean watchClicked = false;

    /* Views */

    private LinearLayout        head;

    private ImageView           die;
    private ImageView           watch;

    /* Init Views */

    private void findViews(){

        this.head = (LinearLayout)findViewById(R.id.head);

        this.die = (ImageView) findViewById(R.id.lose);
        this.watch = (ImageView) findViewById(R.id.watch);

    }

    public VideoRewardDialog(Activity context) {
        super(context, R.style.AnimatingDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_watch_video);
        findViews();

        die.setOnClickListener(this);
        watch.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        SoundManager.getInstance(getContext()).playSounds(R.raw.click);

        switch (view.getId()) {

            case R.id.lose:

                // Both flags are checked, so any tap after the first choice is ignored, though the
                // click sound above still plays.
                if(!watchClicked && !dieClicked) {

                    dieClicked = true;

                    ((GameActivity)mContext).finishGame(false);

                    dismiss();

                }

                break;
            case R.id.watch:

                if(!watchClicked && !dieClicked) {

                    watchClicked = true;

                    boolean hasVideo = CMSMain.isADreadyForActionID(mContext,
                            mContext.getString(R.string.cms_video));

                    // Before the video is shown, the shared flag Constants.watchVideoToNotLoose is
                    // set to true. Nothing in this dialog resets it.
                    if(hasVideo && isNetworkConnected()) {

                        Constants.watchVideoToNotLoose = true;

                        CMSMain.showVideoRewardlForActionID(mContext,
                                mContext.getString(R.string.cms_video));

                    } else
                        ((GameActivity)mContext).finishGame(false);

                    dismiss();

                }

                break;
        }

    }

    /**
     * True whenever the system reports an active network entry, whatever its connected state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onBackPressed() {
        // The superclass dismisses the dialog when it is cancelable, and then the game is always
        // ended as a loss.
        super.onBackPressed();

        ((GameActivity)mContext).finishGame(false);

    }
}
