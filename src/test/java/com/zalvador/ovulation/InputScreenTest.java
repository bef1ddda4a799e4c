/*
 * Tests the input screen: it starts with today's date and a cycle of 28, and a picked date and
 * cycle length survive a fresh launch.
 */
package com.zalvador.ovulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InputScreenTest extends ScreenTestBase {

	private Spinner cycleSpinner() {
		return (Spinner) view(R.id.cycleSpinner);
	}

	@Test
	public void startShowsTodayAndCycle28() throws Exception {
		launch();
		assertTrue(screen() instanceof OvulationActivity);
		// The formatter uses the default locale, as the screen's month name is expected to.
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(new Date()), text(R.id.dateView));
		assertEquals("28", cycleSpinner().getSelectedItem().toString());
	}

	@Test
	public void pickedDateIsShownAndKept() throws Exception {
		launch();
		click(R.id.dateView);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here are 0-based, so 0 is January.
		picker.updateDate(2026, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("January 01, 2026", text(R.id.dateView));

		// A second launch builds a new activity, so the date shown must come from saved settings.
		launch();
		assertEquals("January 01, 2026", text(R.id.dateView));
	}

	@Test
	public void chosenCycleLengthIsKept() throws Exception {
		launch();
		// The spinner starts at 20, so position 11 is 20 + 11 = 31.
		cycleSpinner().setSelection(11);
		settle();
		assertEquals("31", cycleSpinner().getSelectedItem().toString());

		launch();
		assertEquals("31", cycleSpinner().getSelectedItem().toString());
	}

	@Test
	public void cycleHelpOpensHelpDialog() throws Exception {
		launch();
		click(R.id.cycleHelp);
		assertEquals(activity.getString(R.string.input_ovulation_help), latestAlertMessage());
		assertTrue(latestAlert().isShowing());
	}
}
