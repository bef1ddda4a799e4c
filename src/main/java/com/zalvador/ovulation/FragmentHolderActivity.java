/*
 * Swaps screen fragments into R.id.main with slide animations, chosen by a screen number or by the
 * three footer buttons, and hides the "scroll for more" bar on every swap. onCreate must build the
 * font, the tracker and the static banner before the first fragment is shown. It also starts a
 * background check whose answer lands in the static defaultLayout flag. Screens share the cycle
 * length and start date through the accessors here, and can call changeFonts and onScrollChanged
 * on this activity.
 */
package com.zalvador.ovulation;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ads.AdBanner;
import com.example.trace.InfoGrabber;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The app's only activity. It shows one screen fragment at a time in R.id.main and keeps what the
 * screens hand to each other.
 */
public class FragmentHolderActivity extends FragmentActivity implements View.OnClickListener {
	// ad banner shown by the screens
	public static AdBanner banner2;
	// true while the promotion page can't be reached; the connect screen then shows its image
	public static boolean defaultLayout = true;

	// screen type
	public int mScreenType = 0;

	private InfoGrabber mTraceGrab;
	private Typeface mFont;
	private int mCycleLength;
	private Date mCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragholder);
		// Keeps only the size bucket of screenLayout. For example, a large screen gives
		// SCREENLAYOUT_SIZE_LARGE, which checkPromotion maps to "NexusTablet".
		mScreenType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		mFont = Typeface.createFromAsset(getAssets(), "fonts/calvert.otf");
		mTraceGrab = new InfoGrabber(this);
		banner2 = new AdBanner((ViewGroup) findViewById(R.id.bannerview));

		findViewById(R.id.footer_ovulation_button).setOnClickListener(this);
		findViewById(R.id.footer_info_button).setOnClickListener(this);
		findViewById(R.id.footer_help_button).setOnClickListener(this);

		// The check answers on another thread, so screens built before it finishes see
		// defaultLayout still true.
		checkPromotion();
		// A restored activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			showFragment(new OvulationActivity(), 0, 0);
		}
	}

	/**
	 * Shows screen 0 input, 1 results, 2 what's next or 3 stay connected. Forward moves slide in
	 * from the right, moves back from the left.
	 */
	public void changeActivity(int screen, boolean forward) {
		Fragment fragment;
		// Any number other than 1, 2 or 3, negatives included, falls back to the input screen.
		switch (screen) {
		case 1:
			fragment = new CalculationActivity();
			break;
		case 2:
			fragment = new WhatsNextActivity();
			break;
		case 3:
			fragment = new ConnectActivity();
			break;
		default:
			fragment = new OvulationActivity();
		}
		// Each pair is an enter and an exit animation, so backward moves mirror forward ones.
		if (forward) {
			showFragment(fragment, R.anim.right, R.anim.left);
		} else {
			showFragment(fragment, R.anim.left_prev, R.anim.right_prev);
		}
	}

	private void showFragment(Fragment fragment, int enter, int exit) {
		// The bar is hidden first because the incoming screen has not reported a scroll position
		// yet. Only a later onScrollChanged shows it again.
		findViewById(R.id.scroll_more_layout).setVisibility(View.GONE);
		// replace removes whatever fragment R.id.main holds. commit only schedules the swap, which
		// runs on a later pass of the main looper.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(enter, exit)
				.replace(R.id.main, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_ovulation_button:
			// The input button always slides backward. Info and help are not among
			// changeActivity's cases, so they are shown directly with the forward slide.
			changeActivity(0, false);
			break;
		case R.id.footer_info_button:
			showFragment(new InfoActivity(), R.anim.right, R.anim.left);
			break;
		case R.id.footer_help_button:
			showFragment(new HelpActivity(), R.anim.right, R.anim.left);
			break;
		}
	}

	/** Sets the app font on every TextView in the tree. */
	public void changeFonts(ViewGroup root) {
		// Walks the tree depth first. Because the TextView test comes first, subclasses such as
		// Button and EditText also get the font, and their children are not searched.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(mFont);
			} else if (child instanceof ViewGroup) {
				changeFonts((ViewGroup) child);
			}
		}
	}

	/** Shows "scroll for more" while the scroll view has content below what it shows. */
	public void onScrollChanged(DetectBottomEnabledScrollView scrollView, int x, int y, int oldx, int oldy) {
		View content = scrollView.getChildAt(0);
		// This is the distance from the visible bottom to the content bottom. With content bottom
		// 2000 and a view height of 800, y 1000 leaves 200 and shows the bar, while y 1200 leaves
		// 0 and hides it. The scroll view must hold a child.
		boolean more = content.getBottom() - (scrollView.getHeight() + y) > 0;
		findViewById(R.id.scroll_more_layout).setVisibility(more ? View.VISIBLE : View.GONE);
	}

	/** Checks off the main thread whether the promotion page answers 200. */
	private void checkPromotion() {
		// Any bucket other than large or xlarge, including normal and small, is sent as "Phone".
		String device = mScreenType == Configuration.SCREENLAYOUT_SIZE_LARGE ? "NexusTablet"
				: mScreenType == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "Tablet" : "Phone";
		// ConnectActivity.website is read at the time of the call, so it must be set before
		// onCreate runs.
		final String url = ConnectActivity.website + "/StayConnectedPromotionIncentivibe/android/"
				+ device + "/promotion.php";
		// Android refuses network calls on the main thread, so the request runs on its own thread.
		// The flag is the only result it leaves.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					try {
						con.setConnectTimeout(30000);
						con.setReadTimeout(30000);
						// Any status other than 200, redirects included, keeps the static image.
						defaultLayout = con.getResponseCode() != HttpURLConnection.HTTP_OK;
					} finally {
						con.disconnect();
					}
				} catch (Exception e) {
					Log.d("PROMOTION", "Promotion page not reached: " + e);
					// Connection failures, timeouts after 30 s and malformed addresses all end
					// here and leave the static image.
					defaultLayout = true;
				}
			}
		}).start();
	}

	/**
	 * Stays 0 until a screen sets it.
	 */
	public int getCycleLength() {
		return mCycleLength;
	}

	public void setCycleLength(int cycleLength) {
		mCycleLength = cycleLength;
	}

	/**
	 * Stays null until a screen sets it.
	 */
	public Date getCalendar() {
		return mCalendar;
	}

	public void setCalendar(Date calendar) {
		mCalendar = calendar;
	}

	/**
	 * Returns the tracker made in onCreate, or null before onCreate has run.
	 */
	public InfoGrabber getmTraceGrab() {
		return mTraceGrab;
	}
}
