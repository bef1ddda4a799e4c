/*
 * Tests the stay-connected screen against the local promotion server: sign-up by typed address and
 * by Facebook user, the result toasts, address checks before sending, the terms and start-over
 * buttons, and the choice between web promotion and static image. Each test reaches the screen
 * through changeActivity(3, true). Answers from background threads are awaited by polling, with
 * the main looper run between polls.
 */
package com.zalvador.ovulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ConnectScreenTest extends ScreenTestBase {

	private void openConnect() throws Exception {
		launch();
		activity.changeActivity(3, true);
		settle();
	}

	/** Taps the button and waits for the answer's toast. */
	private String tapAndAwaitToast(int button) throws Exception {
		// The count is taken before the click, so a toast from an earlier send is not mistaken for
		// this answer.
		final int toasts = ShadowToast.shownToastCount();
		click(button);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private String send(String email) throws Exception {
		((EditText) view(R.id.connect_email_field)).setText(email);
		return tapAndAwaitToast(R.id.connect_send_button);
	}

	private void awaitDefaultLayout(final boolean expected) throws Exception {
		// The flag is set to the opposite value first, so the wait passes only once the new
		// launch's own check has written the expected value.
		FragmentHolderActivity.defaultLayout = !expected;
		launch();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return FragmentHolderActivity.defaultLayout == expected;
			}
		});
		// The connect screen is opened only after the flag holds its final value.
		activity.changeActivity(3, true);
		settle();
	}

	@Test
	public void sendEmailAnswersWithServerResult() throws Exception {
		openConnect();
		assertEquals(activity.getString(R.string.connect_success), send("mother@example.com"));
		// A successful send clears the field.
		assertEquals("", text(R.id.connect_email_field));
		assertEquals(Arrays.asList("mother@example.com"), server.getSignUps());
		assertTrue(ShadowLog.getLogsForTag("InfoGrabber").toString().contains("sendEmail"));

		// Sending the same address again gets the duplicate answer, and "mother@" gets the
		// invalid-address answer. Neither adds a sign-up, so the count stays at 1.
		assertEquals(activity.getString(R.string.connect_error_duplicate), send("mother@example.com"));
		assertEquals(activity.getString(R.string.connect_error_invalid_email), send("mother@"));
		assertEquals(1, server.getSignUps().size());
	}

	@Test
	public void addressWithoutAtIsNotSent() throws Exception {
		openConnect();
		((EditText) view(R.id.connect_email_field)).setText("mother.example.com");
		click(R.id.connect_send_button);
		// The invalid-address toast shows at once, with no request to wait for.
		assertEquals(activity.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
		// Waiting 200 ms and then running the looper gives any stray send time to reach the server
		// before the empty check.
		Thread.sleep(200);
		settle();
		assertTrue(server.getSignUps().isEmpty());
	}

	@Test
	public void stoppedServerGivesNoConnection() throws Exception {
		openConnect();
		// With the server stopped, the post fails with an IOException. That maps to code 3 and the
		// connection message.
		server.stop();
		assertEquals(activity.getString(R.string.connect_error_connection), send("mother@example.com"));
	}

	@Test
	public void facebookSendsSignedInUsersEmail() throws Exception {
		Session.setLocalUser("42", "fb.mother@example.com");
		openConnect();
		assertEquals(activity.getString(R.string.connect_success), tapAndAwaitToast(R.id.connect_facebook_button));
		assertEquals(Arrays.asList("fb.mother@example.com"), server.getSignUps());
	}

	@Test
	public void facebookWithoutUserShowsLoginFailed() throws Exception {
		// startServer cleared the local user, so no user is signed in here and the login-failed
		// alert appears.
		openConnect();
		click(R.id.connect_facebook_button);
		assertEquals(activity.getString(R.string.login_fail), shadowOf(latestAlert()).getTitle());
		assertTrue(server.getSignUps().isEmpty());
	}

	@Test
	public void contestTermsShowPolicies() throws Exception {
		openConnect();
		click(R.id.connect_contest_terms_button);
		WebView page = (WebView) shadowOf(latestAlert()).getView();
		assertEquals("file:///android_asset/ContestPolicies-en.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void startOverGoesBackToInputWithBanner() throws Exception {
		openConnect();
		click(R.id.connect_start_over_button);
		assertTrue(screen() instanceof OvulationActivity);
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.bannerview);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// One child means the banner placeholder was added once, not again on each screen.
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void answeringPromotionShowsWebPromo() throws Exception {
		awaitDefaultLayout(false);
		WebView promo = (WebView) view(R.id.webview);
		// "Phone" follows from the default normal screen size under Robolectric. The locale is
		// appended to the promotion page address.
		assertEquals(server.getUrl() + "/StayConnectedPromotionIncentivibe/android/Phone/promotion.php?locale=en",
				shadowOf(promo).getLastLoadedUrl());
		assertNull(view(R.id.connect_promo_image));
	}

	@Test
	public void unreachablePromotionShowsStaticImage() throws Exception {
		// The server is stopped before launch, so the promotion check fails and leaves the static
		// image.
		server.stop();
		awaitDefaultLayout(true);
		assertNull(view(R.id.webview));
		assertSame(View.VISIBLE, view(R.id.connect_promo_image).getVisibility());
	}
}
