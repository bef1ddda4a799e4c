/*
 * Tests the results screen: five ovulation windows and due dates from a start date and cycle
 * length, the trace it logs, and adding and clearing all-day calendar events. The content resolver
 * shadow records every insert and delete.
 */
package com.zalvador.ovulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.CalendarContract.Events;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

public class ResultsScreenTest extends ScreenTestBase {
	/**
	 * Index i in both arrays is cycle i.
	 */
	private static final int[] OVULATION = { R.id.ovulationView1, R.id.ovulationView2, R.id.ovulationView3,
			R.id.ovulationView4, R.id.ovulationView5 };
	private static final int[] DUE = { R.id.dueView1, R.id.dueView2, R.id.dueView3, R.id.dueView4, R.id.dueView5 };

	private ShadowContentResolver calendar() {
		return shadowOf(activity.getContentResolver());
	}

	private void answerYes(int button) {
		click(button);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void calculateShowsFiveCycles() throws Exception {
		calculate(2026, 0, 1, 28);
		assertTrue(screen() instanceof CalculationActivity);
		// From a start of Jan 1 with a 28-day cycle, the first window runs from day 10 to day 15,
		// giving Jan 11 - 16. Each later window is 28 days on: Feb 8, Mar 8, Apr 5, May 3. The
		// first due date is 280 days after the start, Oct 8, and each later one is 28 days on.
		String[][] expected = { { "January 11 - 16", "Oct 8, 2026" }, { "February 8 - 13", "Nov 5, 2026" },
				{ "March 8 - 13", "Dec 3, 2026" }, { "April 5 - 10", "Dec 31, 2026" }, { "May 3 - 8", "Jan 28, 2027" } };
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i][0], text(OVULATION[i]));
			assertEquals(expected[i][1], text(DUE[i]));
		}
		List<String> trace = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InfoGrabber")) {
			trace.add(item.msg);
		}
		assertTrue(trace.toString(), trace.toString().contains("\"value\":\"28\""));
		assertTrue(trace.toString(), trace.toString().contains("January 01, 2026"));
	}

	@Test
	public void windowAcrossTwoMonthsNamesBoth() throws Exception {
		// Jan 20 plus 10 days is Jan 30, and plus 15 is Feb 4, so a window that crosses a month
		// names both months in short form.
		calculate(2026, 0, 20, 28);
		assertEquals("Jan 30 - Feb 4", text(R.id.ovulationView1));
	}

	@Test
	public void addPutsFiveEventsInCalendarOnce() throws Exception {
		calculate(2026, 0, 1, 28);
		answerYes(R.id.addButton);

		List<ShadowContentResolver.InsertStatement> inserts = calendar().getInsertStatements();
		assertEquals(5, inserts.size());
		ContentValues first = inserts.get(0).getContentValues();
		assertEquals("content://com.android.calendar/events", inserts.get(0).getUri().toString());
		assertEquals(activity.getString(R.string.event_title), first.getAsString(Events.TITLE));
		assertEquals("Your most fertile days: January 11 - 16", first.getAsString(Events.DESCRIPTION));
		// All-day events run from midnight UTC to midnight UTC.
		assertEquals(LocalDate.of(2026, 1, 11).toEpochDay() * 86400000L, (long) first.getAsLong(Events.DTSTART));
		assertEquals(LocalDate.of(2026, 1, 17).toEpochDay() * 86400000L, (long) first.getAsLong(Events.DTEND));
		assertEquals("UTC", first.getAsString(Events.EVENT_TIMEZONE));
		assertEquals("Your most fertile days: May 3 - 8", inserts.get(4).getContentValues().getAsString(Events.DESCRIPTION));
		assertEquals(activity.getString(R.string.add_events_prompt_success), latestAlertMessage());

		// A second tap finds the saved events, shows the existing prompt and inserts nothing.
		click(R.id.addButton);
		assertEquals(activity.getString(R.string.add_events_prompt_existing), latestAlertMessage());
		assertEquals(5, calendar().getInsertStatements().size());
	}

	@Test
	public void clearDeletesSavedEvents() throws Exception {
		calculate(2026, 0, 1, 28);
		click(R.id.clearButton);
		// Clearing before anything was added reports that there is no data.
		assertEquals(activity.getString(R.string.clear_events_prompt_error_content_no_data), latestAlertMessage());

		answerYes(R.id.addButton);
		answerYes(R.id.clearButton);
		assertEquals(5, calendar().getDeletedUris().size());
		// Deleted URIs are the events URI with an id appended; the fifth deletion has id 1.
		assertEquals(calendar().getInsertStatements().get(0).getUri().toString() + "/1",
				calendar().getDeletedUris().get(4).toString());
		assertEquals(activity.getString(R.string.clear_events_prompt_success), latestAlertMessage());

		// Clearing twice in a row reports no data on the second try, so the saved event ids are
		// dropped.
		click(R.id.clearButton);
		assertEquals(activity.getString(R.string.clear_events_prompt_error_content_no_data), latestAlertMessage());
	}
}
