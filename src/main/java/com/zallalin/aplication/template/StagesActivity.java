/*
 * Lists the levels of one stage as an image list, with stage 1 holding the first
 * freeQuestionsPercent of the levels and stage 2 the rest. onCreate builds mData from LevelItem
 * entries and inserts EmptyItem placeholders at fixed positions. When a native ad becomes
 * available, those positions are turned into NativeAdItem after a short delay, and onStop turns
 * them back into placeholders when CMSMain asks for native ads to be removed.
 */
package com.zallalin.aplication.template;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.adapters.StagesWithNativeAdapter;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.ImageHelper;
import com.zallalin.aplication.template.helpers.VerticalSpaceItemDecoration;

import java.util.ArrayList;

public class StagesActivity extends MasterActivity{
	
	private ImageView back;

	private RecyclerView list;
	
	StagesWithNativeAdapter adapter;
	
	int numOfContents;
	int stage1Percent, myStage;
	
	/**
	 * Rows for the adapter: LevelItem, EmptyItem or NativeAdItem; the indexes in nativePositions
	 * point into this list.
	 */
	ArrayList<Object> mData = new ArrayList<Object>();

	ArrayList<Integer> nativePositions = new ArrayList<Integer>();
	
	/**
	 * Set while a delayed native fill is pending, so repeated callbacks during the 250 ms delay do
	 * not queue a second fill.
	 */
	boolean nativeInListProgress = false;
	
	private void findViews() {
		adView = (RelativeLayout) findViewById(R.id.adView);
		back = (ImageView) findViewById(R.id.back);
		list = (RecyclerView) findViewById(R.id.list);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stages);
		
		findViews();
		
		
		// A missing extra opens stage 1.
		myStage = getIntent().getIntExtra("stage", 1);
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		
		list.setLayoutManager(linearLayoutManager);
		VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration((int) ImageHelper.convertDpToPixel(15, this));
		list.addItemDecoration(dividerItemDecoration);
		
		if (Constants.getInstance().names != null) {
			// Level count is half the size of names, 0 when there are no names.
			numOfContents = Constants.getInstance().names.size() / 2;
		} else {
			numOfContents = 0;
		}
		
		stage1Percent =  Integer.valueOf(Constants.getInstance().getValue("freeQuestionsPercent"));	

		
		int start;
		int end;
		
		if(myStage == 1) {
			start = 1;
			// Example: 20 levels at 30% gives end 6, so stage 1 shows levels 1 to 6 and stage 2
			// shows levels 7 to 20.
			end = (int) (numOfContents * (stage1Percent/100.0f));			
		} else {
			start = 1 + (int) (numOfContents * (stage1Percent/100.0f));
			end = numOfContents;
		}
		
		for (int j = start; j <= end; j++) {

			int res = getResources().getIdentifier("content_" + String.valueOf(j),
					"drawable", getPackageName());
			// getIdentifier returns 0 for a missing content_N drawable, so levels without an image
			// are left out of the list.
			if (res > 0) {
				
				// The index is stored zero-based while the drawable names start at 1.
				LevelItem item = new LevelItem(res, j-1);
				mData.add(item);
			}
		}

		// Native ad slots: position 3, then every sixth position after it
		int counter = 1;
		int currentIndex = 3;
		nativePositions.add(currentIndex);
		
		// The counter hits a multiple of 6 every sixth index after 3, giving 3, 9, 15 and so on;
		// with 20 rows the loop covers indexes 4 to 18, so the slots are 3, 9 and 15.
		for (int j = currentIndex+1; j < mData.size()-1; j++) {
			if (counter % 6 == 0) {
				nativePositions.add(j);
			}
			counter++;
		}

		for (int i = 0; i < nativePositions.size(); i++) {
			// The slots are inserted in increasing order, so each index is final in the grown
			// list; a slot at or past the current size is skipped.
			if(nativePositions.get(i) < mData.size())
				mData.add(nativePositions.get(i), new StagesWithNativeAdapter.EmptyItem());
		}

		adapter = new StagesWithNativeAdapter(this, mData); 

		list.setAdapter(adapter);
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(adapter != null) {
			// Rebinds every row each time the screen resumes.
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void nativeAvaiableForActionID(String actionID) {
		super.nativeAvaiableForActionID(actionID);
		
		if(UIApplication.isOnline(getApplicationContext()) && UIApplication.checkForNative("nativesStageSelect")) {
			// Skips the fill when every slot already holds a native ad or a fill is pending.
			if(!nativeAddedInList() && !nativeInListProgress) {
				nativeInListProgress = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < nativePositions.size(); i++) {
							if(nativePositions.get(i) < mData.size()) {
								// Replaces the placeholder in place, so no level row shifts
								// position.
								mData.set(nativePositions.get(i), new StagesWithNativeAdapter.NativeAdItem());
							}
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						nativeInListProgress = false;
					}
				}, 250);
				
				
			}
		}
		
	}
	
	/**
	 * True when the count of NativeAdItem rows equals the number of slot positions.
	 */
	private boolean nativeAddedInList() {
		int numOfNative = 0;
		
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i) instanceof StagesWithNativeAdapter.NativeAdItem) {
				numOfNative++;
			}
		}
		
		if(numOfNative == nativePositions.size()) return true;
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (!isFinishing()) {
			if (CMSMain.shouldRemoveNativeAd()) {
				for (int i = 0; i < mData.size(); i++) {
					if(mData.get(i) instanceof StagesWithNativeAdapter.NativeAdItem) {
						// Turning ads back into placeholders lets a later availability callback
						// fill them again, since nativeAddedInList then returns false.
						mData.set(i, new StagesWithNativeAdapter.EmptyItem());
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Row data for one level: its drawable resource ID and its zero-based level index.
	 */
	public class LevelItem {
		public LevelItem (int levelResId, int levelPosition) {
			this.levelResId = levelResId;
			this.levelPosition = levelPosition;
		}
		
		public int levelResId;
		public int levelPosition;
	}
}
