/*
 * Each test gets a fresh promotion server, whose address is written into ConnectActivity.website
 * before anything launches, and the Facebook user is cleared. Subclasses call launch to build the
 * activity through its lifecycle. They then reach views inside the current fragment, click them,
 * and move the main looper on with settle or await. calculate combines these into one run of the
 * input screen.
 */
package com.zalvador.ovulation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.promo.PromotionServer;
import com.facebook.Session;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the promotion-server stand-in for each test and drives the app from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	protected PromotionServer server;
	protected FragmentHolderActivity activity;

	@Before
	public void startServer() throws Exception {
		server = PromotionServer.start();
		// The address must be in place before launch, because onCreate's promotion check reads it.
		ConnectActivity.website = server.getUrl();
		Session.setLocalUser(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER, as Android does. */
	protected FragmentHolderActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the manifest's MAIN/LAUNCHER activity. The result is null if the manifest names
		// none.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible.
		activity = (FragmentHolderActivity) Robolectric.buildActivity(launcher.asSubclass(FragmentHolderActivity.class), launch)
				.setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper past the fragment slides. */
	protected void settle() {
		// Moves the paused main looper's clock forward one second, running the tasks posted in
		// that time, such as fragment commits and slide animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for background work to finish, running the main looper meanwhile. */
	protected void await(Callable<Boolean> done) throws Exception {
		// Polls at most 500 times with 20 ms sleeps, about 10 s plus the looper runs.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			settle();
		}
		// The last check lets a success that arrives after the final poll still pass.
		assertTrue("timed out", done.call());
	}

	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	protected View view(int id) {
		// The current fragment must exist and have a view.
		return screen().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
		settle();
	}

	protected AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String latestAlertMessage() {
		return shadowOf(latestAlert()).getMessage().toString();
	}

	/** Puts the last period date and cycle length in the input screen and taps Calculate. */
	protected void calculate(int year, int month, int day, int cycleLength) throws Exception {
		launch();
		((OvulationActivity) screen()).dateSetListener.onDateSet(null, year, month, day);
		((android.widget.Spinner) view(R.id.cycleSpinner)).setSelection(cycleLength - 20);
		settle();
		click(R.id.calculateButton);
	}
}
