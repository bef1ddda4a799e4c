/*
 * Lets the user pick the first day of the last period and a cycle length of 20 to 45 days, and
 * keeps both in preferences through Utils. On creation init builds the spinner, restores the saved
 * date or today's fields when none is saved, and shows it. The date picker listener updates
 * currentSelectedDate, saves it and redraws the text. The Calculate button hands the cycle length
 * and the date, cut to midnight, to the host activity, logs both through the trace grabber and
 * switches the host to screen 1.
 */
package com.zalvador.ovulation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.trace.InfoGrabber;
import com.flurry.android.FlurryAgent;
import com.zalvador.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Fragment for entering the last period date and the cycle length.
 */
@SuppressLint("SimpleDateFormat")
public class OvulationActivity extends Fragment implements View.OnClickListener {
	// format
	private final static SimpleDateFormat sdf = new SimpleDateFormat(
			"MMMM dd, yyyy");
	// last selected date
	private Calendar currentSelectedDate = Calendar.getInstance();
	// app id used in the query string
	private static String AppID = "";

	// activity instance
	private FragmentHolderActivity mActivity;
	// top view reference
	private View mTopView;
	// screen type
	private int mScreenType = 0;
	
	/**
	 * The pink text color marks a date the user has set, the same color loadDate applies when a
	 * saved date exists.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			((TextView) mTopView.findViewById(R.id.dateView))
					.setTextColor(getResources().getColor(R.color.appPink));
			// Setting year, month and day leaves the time-of-day fields as they were; saveDate
			// stores only these three.
			currentSelectedDate.set(Calendar.YEAR, year);
			currentSelectedDate.set(Calendar.MONTH, monthOfYear);
			currentSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			saveDate();
			setDateBoxValue();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_ovulation, container,
				false);
		mActivity = (FragmentHolderActivity) getActivity();
		mScreenType=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		mTopView = view;
		init();
		
		return view;
	}

	/**
	 * Initialize.
	 */
	private void init() {

		FlurryAgent.onPageView();
		
		mActivity.changeFonts((ViewGroup)mTopView);

		((TextView) mTopView.findViewById(R.id.ovulation_title)).setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"));

		mTopView.findViewById(R.id.dateView).setOnClickListener(this);
		mTopView.findViewById(R.id.mainLayout).setOnClickListener(this);
		mTopView.findViewById(R.id.calculateButton).setOnClickListener(this);
		mTopView.findViewById(R.id.cycleHelp).setOnClickListener(this);

		// build the cycle length spinner
		generateSpinnerDays();
		// load the saved date and show it
		loadDate();
		setDateBoxValue();
		
	}

	// set cycle spinner days
	private void generateSpinnerDays() {
		// 26 entries give cycle lengths 20 to 45, so a spinner position is always the length minus
		// 20.
		final String[] cycle = new String[26];
		for (int i = 0; i < cycle.length; i++) {
			cycle[i] = "" + (i + 20);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.drawable.large_single_item_spinner, cycle);
		adapter.setDropDownViewResource(R.drawable.large_single_item_spinner_listitem);
		
		final Spinner cycleSpinner = (Spinner) mTopView.findViewById(R.id.cycleSpinner);
		cycleSpinner.setAdapter(adapter);
		cycleSpinner.setPrompt("Cycle Length");
		// The saved value is a position, defaulting to 8, which shows a 28 day cycle.
		int cyclePosition = Utils.getInt(mActivity, "CycleLength", 8);
		cycleSpinner.setSelection(cyclePosition);
		cycleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// count steps from 0 to 1 to 2 and back to 0 across the callbacks set off by the
			// programmatic selections below; prev remembers the user's choice.
			int count = 0;
			int prev;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Taking the text before the first space reads the number even when the label
				// carries the days suffix.
				String[] number = cycle[position].split(" ", 2);
				switch (count) {
				case 0:
					prev = position;
					cycle[position] = cycle[position] + " "
							+ mActivity.getString(R.string.days);
					Utils.putInt(mActivity.getBaseContext(), "CycleLength",
							Integer.parseInt(number[0]) - 20);
					count = 1;
					// Jumping to another item, 0, or 5 when already at 0, makes a real change so
					// the spinner calls back again into case 1.
					if (position != 0) {
						cycleSpinner.setSelection(0);
					} else {
						cycleSpinner.setSelection(5);
					}
					break;
				case 1:
					count = 2;
					// Returns to the user's choice, which calls back into case 2.
					cycleSpinner.setSelection(prev);
					break;
				case 2:
					// Puts back the plain number, so the selected item can be parsed as an integer
					// when Calculate is pressed.
					cycle[position] = Integer.toString(position + 20);
					count = 0;
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	private void setDateBoxValue() {
		String dateString = sdf.format(currentSelectedDate.getTime());
		((TextView) mTopView.findViewById(R.id.dateView)).setText(dateString);
	}

	private void saveDate() {
		Utils.putInt(mActivity, "year",
				currentSelectedDate.get(Calendar.YEAR));
		Utils.putInt(mActivity, "month",
				currentSelectedDate.get(Calendar.MONTH));
		Utils.putInt(mActivity, "DAY_OF_MONTH",
				currentSelectedDate.get(Calendar.DAY_OF_MONTH));
	}

	private void loadDate() {
		Calendar today = Calendar.getInstance();
		// -1 signals that no year has been saved yet; only a saved date is colored pink.
		if (Utils.getInt(mActivity, "year", -1) != -1) {
			((TextView) mTopView.findViewById(R.id.dateView))
					.setTextColor(getResources().getColor(R.color.appPink));
		}
		// Each field falls back on its own to today's value when its key is missing.
		currentSelectedDate.set(Calendar.YEAR,
				Utils.getInt(mActivity, "year", today.get(Calendar.YEAR)));
		currentSelectedDate.set(Calendar.MONTH, Utils.getInt(mActivity, "month",
				today.get(Calendar.MONTH)));
		currentSelectedDate
				.set(Calendar.DAY_OF_MONTH, Utils.getInt(mActivity,
						"DAY_OF_MONTH", today.get(Calendar.DAY_OF_MONTH)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showDatePicker() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, dateSetListener,
				currentSelectedDate.get(Calendar.YEAR),
				currentSelectedDate.get(Calendar.MONTH),
				currentSelectedDate.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	public static String getTsavoQueryString() {
		return "?referrer=mobileapps&camp=ovulationcalc&group=" + AppID;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dateView:
			showDatePicker();
			break;
		case R.id.calculateButton:

			// The spinner item text is parsed as the cycle length in days, for example 28.
			mActivity.setCycleLength(Integer
							.parseInt(((Spinner) mTopView.findViewById(R.id.cycleSpinner))
									.getSelectedItem().toString()));
	
			try {
				// Formatting and parsing back through sdf drops the time of day, giving midnight
				// of the selected date.
				mActivity.setCalendar(sdf.parse((sdf.format(currentSelectedDate.getTime()))));
				InfoGrabber traceGrab = mActivity.getmTraceGrab();
				traceGrab.logCycleLength(((Spinner) mTopView.findViewById(R.id.cycleSpinner))
						.getSelectedItem().toString());
				traceGrab.logLMP((sdf.format(currentSelectedDate.getTime())));
			} catch (ParseException e) {
				// A ParseException is only printed and a JSONException from the logging calls is
				// ignored; in both cases the screen change below still happens.
				e.printStackTrace();
			} catch (JSONException e) {
			}

			((TextView) mTopView.findViewById(R.id.dateView)).setTextColor(getResources().getColor(R.color.appPink));
			// Switches the host to screen 1 once the values above are stored.
			mActivity.changeActivity(1, true);
			break;
		case R.id.cycleHelp:
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.input_ovulation_help)
					.setTitle(R.string.input_ovulation_help_title)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
										// Do nothing but close the dialog
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
	}

}
