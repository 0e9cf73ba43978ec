/*
 * Fills a RecyclerView with a mixed list of level tiles, native ad slots and empty placeholders,
 * picking each row's view type from the class of its list element. Level rows show a crop of the
 * level picture and show a lock when the level number exceeds Constants.INDEX; a tap opens
 * GameActivity or blinks the lock. Ad rows fetch a native ad from the CMS library and take their
 * colors from Constants values. When no ad is returned or its image fails to load, the row
 * replaces its own list entry with an EmptyItem after a short delay, and the row then rebinds as
 * blank. The constructor keeps the caller's list object, so these replacements are visible to the
 * caller as well.
 */
package com.zallalin.aplication.template.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.zallalin.aplication.template.GameActivity;
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.StagesActivity;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.ImageHelper;
import com.zallalin.aplication.template.helpers.NativeAdTitleFormat;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class StagesWithNativeAdapter extends RecyclerView.Adapter<StagesWithNativeAdapter.UniversalHolder> {
    Activity mActivity;
    /**
     * The constructor replaces this empty list with the caller's list object, which is then read
     * and modified in place.
     */
    ArrayList<Object> mData = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Holds the last cropped level picture; every level row writes it, so it reflects only the
     * latest completed load.
     */
    Bitmap bmp;
    /**
     * Only the width and height of this bitmap are used; they set the size of each level picture
     * crop.
     */
    Bitmap levelMask;
    Paint p;

    /**
     * getItemViewType returns these values and onCreateViewHolder branches on them.
     */
    static final int ELEMENT = 0;
    static final int NATIVE = 1;
    static final int EMPTY = 2;

    /**
     * Native rows get a height of 80% of the screen width; for example, a 1080 px wide screen
     * gives 864 px rows.
     */
    private FrameLayout.LayoutParams nativeParams;

    /**
     * Marker types whose instances carry no data; only their class matters to getItemViewType.
     */
    public static class NativeAdItem {

    }

    public static class EmptyItem {

    }

    public StagesWithNativeAdapter(Activity c, ArrayList<Object> data) {
        inflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        mActivity = c;
        mData = data;

        p = new Paint();
        p.setAntiAlias(false);
        p.setFilterBitmap(true);
        p.setDither(false);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        levelMask = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.level_pic_mask);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        nativeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int)(size.x*0.8));
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is neither marker is treated as a level and is later cast to
        // StagesActivity.LevelItem in ViewHolder.setData.
        return mData.get(position) instanceof NativeAdItem ? NATIVE : (mData.get(position) instanceof EmptyItem ? EMPTY : ELEMENT);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {
        UniversalHolder(View itemView) {
            super(itemView);
        }

        /**
         * The base binding does nothing, and EmptyHolder relies on that to leave placeholder rows
         * blank.
         */
        public void setData(int position) {

        }
    }

    /**
     * Used only for ELEMENT rows; it inflates item_stage whatever the viewType argument is.
     */
    public UniversalHolder createVHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_stage, parent, false));
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UniversalHolder holder;
        if (viewType == ELEMENT) {
            holder = createVHolder(parent, viewType);
        } else if (viewType == NATIVE) {
            View nativeItem = inflater.inflate(R.layout.item_native, parent, false);
            holder = new NativeHolder(nativeItem);
        } else {
            // Placeholder rows are a bare RelativeLayout with no children.
            holder = new EmptyHolder(new RelativeLayout(mActivity));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        // Each holder subclass binds itself; the position is passed so that a native holder can
        // replace its own entry.
        holder.setData(position);
    }

    public class ViewHolder extends UniversalHolder {
        private RelativeLayout root;
        private ImageView imagePreview;
        private ImageView frame;
        private ImageView lock;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            imagePreview = (ImageView) itemView.findViewById(R.id.imagePreview);
            frame = (ImageView) itemView.findViewById(R.id.frame);
            lock = (ImageView) itemView.findViewById(R.id.lock);

        }

        @Override
        public void setData(final int position) {
            super.setData(position);

            // Levels whose number is greater than Constants.INDEX are locked; with INDEX 3, level
            // 3 is open and level 4 is locked. The value is captured here, so the lock state
            // changes only when the row rebinds.
            final int levelPosition = ((StagesActivity.LevelItem) mData.get(position)).levelPosition;

            if (levelPosition > Constants.INDEX) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.INVISIBLE);
            }

            ImageLoader.getInstance().displayImage("drawable://" + ((StagesActivity.LevelItem) mData.get(position)).levelResId, imagePreview, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // For example, with a 200x200 mask and a 180x180 image, the image is scaled to
                    // 200x200. Then left = 100 - 94.5 truncates to 5, top is also 5, and the
                    // request is 190x190, which fits because 5 + 190 is at most 200.
                    if (loadedImage.getWidth() > 0) {
                        // Only images narrower than the mask are scaled, to the mask's full size;
                        // wider images are cropped at their own size.
                        if (loadedImage.getWidth() < levelMask.getWidth()) {
                            loadedImage = Bitmap.createScaledBitmap(loadedImage, levelMask.getWidth(), levelMask.getHeight(), true);
                        }
                        // crop a centered area slightly smaller than the mask
                        int left = (int) (loadedImage.getWidth() / 2 - (levelMask.getWidth() *0.4725f));
                        int top = (int) (loadedImage.getHeight() / 2 - (levelMask.getHeight() *0.4725f));
                        // An image as wide as the mask but shorter is cut from its top edge.
                        if (top < 0) {
                            top = 0;
                        }

                        int requestedWidth = (int) (levelMask.getWidth() *0.95);

                        // Shrinks the crop so that it does not pass the bitmap's right edge; the
                        // bottom edge is handled the same way below.
                        if (left + requestedWidth > loadedImage.getWidth()) {
                            requestedWidth = loadedImage.getWidth() - left;
                        }
                        int requestedHeight = (int) (levelMask.getHeight() *0.95);

                        if (top + requestedHeight > loadedImage.getHeight()) {
                            requestedHeight = loadedImage.getHeight() - top;
                        }

                        bmp = Bitmap.createBitmap(loadedImage, left, top, requestedWidth, requestedHeight);
                        imagePreview.setImageBitmap(bmp);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (levelPosition > Constants.INDEX) {
                        SoundManager.getInstance(mActivity).playSounds(R.raw.level_locked);
                        // Looks up the lock inside the clicked row so that only this row's icon
                        // blinks.
                        animateLock(v.findViewById(R.id.lock));
                    } else {
                        SoundManager.getInstance(mActivity).playSounds(R.raw.click);
                        Intent i = new Intent(mActivity, GameActivity.class);
                        i.putExtra("index", levelPosition);
                        mActivity.startActivity(i);
                        Constants.getInstance().stagesActivity = (StagesActivity) mActivity;
                    }

                }
            });
        }
    }

    class NativeHolder extends UniversalHolder {
        ImageView imgNativeAd;
        CMSAutoResizeTextView txtNativeAdButtonTitle;
        CMSAutoResizeTextView txtNativeAdTitle;
        RelativeLayout rlMustViewHolder;
        LinearLayout llNativeItemRoot;
        ProgressBar pbLoading;
        RelativeLayout rlNativeItemRootTest;

        /**
         * Colors are read from Constants as hex without a '#' and applied once, when the holder is
         * created, so a reused holder keeps them.
         */
        public NativeHolder(View itemView) {
            super(itemView);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdTitle);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            llNativeItemRoot = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);
            rlNativeItemRootTest = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRootTest);

            rlNativeItemRootTest.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesStageSelectBgdColor")));
            txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesStageSelectTitleColor")));

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);

            // The call-to-action gets 5 dp rounded corners only when this setting is "YES"
            // ignoring case; the 3 dp stroke below follows the same rule.
            if (Constants.getInstance().getValue("nativesStageSelectCtaRadius").equalsIgnoreCase("YES")) {
                float radii = ImageHelper.convertDpToPixel(5, mActivity);
                shape.setCornerRadii(new float[]{radii, radii, radii, radii, radii, radii, radii, radii});
            }

            shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesStageSelectCtaBgdColor")));

            if (Constants.getInstance().getValue("nativesStageSelectCtaStroke").equalsIgnoreCase("YES")) {
                int stroke = (int) ImageHelper.convertDpToPixel(3, mActivity);
                shape.setStroke(stroke, Color.parseColor("#" + Constants.getInstance().getValue("nativesStageSelectCtaStrokeColor")));
            }

            txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesStageSelectCtaTextColor")));
            txtNativeAdButtonTitle.setBackgroundDrawable(shape);

            // All native rows share one LayoutParams object, so they all have the same fixed
            // height.
            itemView.setLayoutParams(nativeParams);
        }

        public void setData(final int position) {
            // An ad is requested on every bind; no ad is kept per row.
            CMSAd nativeAd = CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native));

            if (nativeAd != null) {
                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                // The ad content stays hidden with the spinner showing until its image finishes
                // loading. If the image fails, the slot becomes an empty row.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pbLoading.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed image turns this slot into an empty row, through the same path
                        // used when no ad is returned.
                        setEmptyItemAtPosition(position);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (pbLoading != null && llNativeItemRoot != null) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // The title, button and image are registered as the ad's interactive views, with
                // llNativeItemRoot as their container.
                List<View> mViews = new ArrayList<>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);

                nativeAd.registerViewForInteraction(mActivity, llNativeItemRoot, mViews);

                View mustView = nativeAd.mustIncludeView(mActivity);

                // A reused holder may still hold the previous ad's required view, so it is removed
                // before the current one is added.
                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();
                }

                if (mustView != null && rlMustViewHolder != null) {
                    rlMustViewHolder.addView(mustView);
                }

                // Reports the ad to the CMS library as used once its views are bound.
                CMSMain.nativeAdUsed(mActivity, nativeAd.getAdID());
            } else {
                setEmptyItemAtPosition(position);
            }
        }
    }

    /**
     * The 10 ms delay moves the list change and notifyDataSetChanged out of the current bind pass,
     * because RecyclerView rejects notifications made during layout. The position is fixed at bind
     * time, and every row rebinds afterwards.
     */
    private void setEmptyItemAtPosition(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mData.set(position, new EmptyItem());
                notifyDataSetChanged();
            }
        }, 10);
    }

    /**
     * Inherits the empty setData, so binding a placeholder row changes nothing.
     */
    public class EmptyHolder extends UniversalHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    // blinks the lock icon a few times; the remaining step count is kept in the view tag
    private void animateLock(final View lock) {
        // The count starts at 8 and the first step runs at once: 7 hides the icon, 6 shows it, and
        // so on down to 0, giving four hidden phases over about 2 seconds. A tap during the
        // animation resets the tag to 8 and starts a second runnable, and both decrement the same
        // tag.
        lock.setTag(8);
        final Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                int count = (int) lock.getTag();
                if (count > 0) {
                    --count;
                    lock.setVisibility(count % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
                    h.postDelayed(this, 250);
                } else {
                    // Once the count reaches 0, the icon is left visible and no further step is
                    // posted.
                    lock.setVisibility(View.VISIBLE);
                }
                lock.setTag(count);
            }
        });
    }
}
