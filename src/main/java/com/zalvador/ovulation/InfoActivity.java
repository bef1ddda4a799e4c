/*
 * Shows the information page and relays scrolling to the host activity. The fragment registers
 * itself as listener on the page's DetectBottomEnabledScrollView, and each onScrollChanged
 * callback is handed unchanged to the host's onScrollChanged.
 */
package com.zalvador.ovulation;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InfoActivity extends Fragment implements ScrollViewListener {


	// activity instance
	private FragmentHolderActivity mActivity;
	// top view reference
	private View mTopView;
	// screen type
	private int mScreenType = 0;
	public DetectBottomEnabledScrollView scrollView;
	
	/** Called to create the fragment's view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_info_layout,
				container, false);

		// init values
		mTopView = view;
		// The cast requires the host to be a FragmentHolderActivity.
		mActivity = (FragmentHolderActivity) getActivity();
		mScreenType=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	
		initialize();
		
		// Posted so it runs after the view is created, giving the host one scroll report at
		// position 0,0 before the user scrolls at all.
		view.post(new Runnable() {  
		    @Override
		    public void run() { 
		        onScrollChanged(scrollView, 0, 0, 0, 0);
		    }
		});
		
		return view;
	}

	public void initialize() {
        ((TextView) mTopView.findViewById(R.id.info_title)).setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"));

		// Must be set before the posted call above runs, since that call passes this field.
		scrollView = (DetectBottomEnabledScrollView) mTopView.findViewById(R.id.scrollView1);
		scrollView.setScrollViewListener(this);


        FrameLayout layout = (FrameLayout) mTopView.findViewById(R.id.adFrameLayout);
    }

    @Override
	public void onScrollChanged(DetectBottomEnabledScrollView scrollView,
			int x, int y, int oldx, int oldy) {
    	mActivity.onScrollChanged(scrollView, x, y, oldx, oldy);
	}

}
