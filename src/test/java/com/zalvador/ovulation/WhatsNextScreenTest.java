/*
 * Tests the what's-next screen reached from results: the two plugs and the logo start view intents
 * for store and site addresses, and both the next and connect buttons lead to the connect screen.
 */
package com.zalvador.ovulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class WhatsNextScreenTest extends ScreenTestBase {

	private String opened(int button) {
		click(button);
		// getNextStartedActivity takes the intent off the queue, so each call sees only the intent
		// from its own click.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void plugsOpenStorePagesAndButtonsOpenStayConnected() throws Exception {
		calculate(2026, 0, 1, 28);
		click(R.id.results_button_whats_next);
		assertTrue(screen() instanceof WhatsNextActivity);

		assertEquals("market://details?id=com.zalvador.pregnancy", opened(R.id.whats_next_first_plug));
		assertEquals("market://details?id=com.zalvador.pregnancytest", opened(R.id.whats_next_second_plug));
		assertEquals("http://parenting-site.example", opened(R.id.whats_next_mobile_mom_logo));

		click(R.id.whats_next_next_button);
		assertTrue(screen() instanceof ConnectActivity);
		// The test goes back to screen 2 so the connect button is tested on its own.
		activity.changeActivity(2, true);
		settle();
		click(R.id.whats_next_connect_button);
		assertTrue(screen() instanceof ConnectActivity);
	}
}
