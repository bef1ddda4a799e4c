/*
 * Callback contract for reporting scroll position changes of a DetectBottomEnabledScrollView.
 */
package com.zalvador.ovulation;

public interface ScrollViewListener {
	void onScrollChanged(DetectBottomEnabledScrollView scrollView, int x, int y, int oldx, int oldy);
}
