package com.example.ads;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner. No ad is fetched: the first showAd()
 * puts a grey placeholder labelled "Ad" into the container, and every call
 * makes the container visible.
 */
public class AdBanner {

	private static final int HEIGHT_DP = 50;

	private final ViewGroup container;
	private TextView placeholder;

	public AdBanner(ViewGroup container) {
		this.container = container;
	}

	public void showAd() {
		if (placeholder == null) {
			placeholder = new TextView(container.getContext());
			placeholder.setText("Ad");
			placeholder.setTextColor(0xFFFFFFFF);
			placeholder.setTypeface(Typeface.DEFAULT_BOLD);
			placeholder.setGravity(Gravity.CENTER);
			placeholder.setBackgroundColor(0xFF555555);
			float density = container.getResources().getDisplayMetrics().density;
			int height = (int) (HEIGHT_DP * density + 0.5f);
			container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		container.setVisibility(View.VISIBLE);
	}
}
