/*
 * Passes each scroll position change on to one registered listener after the ScrollView's own
 * handling, so the listener can compare the offset with the content height.
 */
package com.zalvador.ovulation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that hands every scroll change to its ScrollViewListener, so the listener can tell
 * when the bottom of the content is reached.
 */
public class DetectBottomEnabledScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener = null;

	public DetectBottomEnabledScrollView(Context context) {
		super(context);
	}

	public DetectBottomEnabledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set this behaves as a plain ScrollView. Passing null to
		// setScrollViewListener turns forwarding off again.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
