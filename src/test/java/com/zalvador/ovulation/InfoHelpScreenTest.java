/*
 * Tests the screens opened from the footer: the scroll-for-more bar, help pages loaded into a
 * dialog's WebView from the website with English fallback, the dialog appearing before a slow site
 * answers, and the support mail chooser. The default locale is saved when each test instance is
 * built and restored after the test, because one test switches to French.
 */
package com.zalvador.ovulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class InfoHelpScreenTest extends ScreenTestBase {
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private void openFooter(int button) throws Exception {
		launch();
		activity.findViewById(button).performClick();
		settle();
	}

	/** Waits for the help dialog's page check and returns the page that its WebView loaded. */
	private String loadedPage() throws Exception {
		final ShadowWebView page = shadowOf((WebView) shadowOf(latestAlert()).getView());
		// The page address is set only after the background check, so the method polls until a URL
		// is loaded.
		await(() -> page.getLastLoadedUrl() != null);
		return page.getLastLoadedUrl();
	}

	private String pageOf(int button) throws Exception {
		click(button);
		return loadedPage();
	}

	@Test
	public void infoShowsScrollForMoreUntilBottom() throws Exception {
		openFooter(R.id.footer_info_button);
		assertTrue(screen() instanceof InfoActivity);
		View scrollMore = activity.findViewById(R.id.scroll_more_layout);
		assertEquals(View.VISIBLE, scrollMore.getVisibility());

		DetectBottomEnabledScrollView scroll = (DetectBottomEnabledScrollView) view(R.id.scrollView1);
		// Scrolling by the content height leaves no content below the visible area, so
		// onScrollChanged hides the bar.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		settle();
		assertEquals(View.GONE, scrollMore.getVisibility());
	}

	@Test
	public void helpPagesComeFromWebsite() throws Exception {
		openFooter(R.id.footer_help_button);
		assertTrue(screen() instanceof HelpActivity);
		assertEquals(server.getUrl() + "/privacy-en.htm", pageOf(R.id.help_button_privacy));
		assertEquals(activity.getString(R.string.help_privacy), shadowOf(latestAlert()).getTitle());
		assertEquals(server.getUrl() + "/terms_of_use-en.htm", pageOf(R.id.help_button_terms));
		assertEquals(server.getUrl() + "/eula-en.htm", pageOf(R.id.help_button_disclaimer));
	}

	@Test
	public void missingLocalizedPageFallsBackToEnglish() throws Exception {
		Locale.setDefault(Locale.FRENCH);
		openFooter(R.id.footer_help_button);
		// French asks for a French page first. When the server has none, the English page is
		// loaded.
		assertEquals(server.getUrl() + "/privacy-en.htm", pageOf(R.id.help_button_privacy));
	}

	@Test
	public void helpDialogOpensWhileSiteIsSlow() throws Exception {
		openFooter(R.id.footer_help_button);
		// Port 0 picks a free port. The socket accepts connections but never answers, so a request
		// to it hangs until its read timeout.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// The address is switched only after the help screen is open, so only the click's
			// check meets the silent socket.
			ConnectActivity.website = "http://127.0.0.1:" + silent.getLocalPort();
			long start = System.nanoTime();
			click(R.id.help_button_privacy);
			assertTrue(latestAlert().isShowing());
			// The dialog must appear within 10 s (10_000_000_000 ns), without waiting on the
			// silent site.
			assertTrue(System.nanoTime() - start < 10_000_000_000L);
		}
		// The socket is closed by now, which ends the pending check. The dialog still loads the
		// English page from that address.
		assertEquals(ConnectActivity.website + "/privacy-en.htm", loadedPage());
	}

	@Test
	public void emailOpensMailChooser() throws Exception {
		openFooter(R.id.footer_help_button);
		click(R.id.help_button_email);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@ovulation-app.example?subject=Ovulation%20Calculator%20Android%20User&body=",
				mail.getDataString());
	}
}
