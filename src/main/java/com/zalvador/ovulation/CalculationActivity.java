/*
 * Shows a five-cycle table of fertile windows and due dates, computed from the last period date
 * and cycle length held by the hosting FragmentHolderActivity, and lets the user add or remove
 * matching all-day calendar events. onCreateView inflates the layout and calls init, which reads
 * both inputs and fills the table. Button clicks pass through onClick to confirmation dialogs that
 * call addCalendarEvents or deleteCalendarEvents. Each inserted event URI is kept in private
 * preferences under keys event0, event1 and so on, which is how clearing finds the events to
 * delete. All date arithmetic works on cloned Calendars, so lastPeriodDate is set only in init.
 */
package com.zalvador.ovulation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.trace.InfoGrabber;
import com.flurry.android.FlurryAgent;
import com.zalvador.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Results screen fragment; it must be attached to a FragmentHolderActivity, because onCreateView
 * casts getActivity() to that type.
 */
@SuppressLint("SimpleDateFormat")
public class CalculationActivity extends Fragment implements View.OnClickListener {
	private int mScreenType = 0;
	/**
	 * Root of the inflated layout; every findViewById here searches it, so it must be set before
	 * init runs.
	 */
	private View mTopView;
	private FragmentHolderActivity mActivity;
	
	/**
	 * Formats due dates as an abbreviated month, the day and a four-digit year.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat resultingDueDate = new SimpleDateFormat("MMM d, yyyy");
	/**
	 * Used only when a fertile window crosses a month boundary, so each end shows its own month.
	 */
	private static final SimpleDateFormat fertileDaysMonth = new SimpleDateFormat("MMM");
	/**
	 * Used when both ends of the window fall in one month, which is then written once in full.
	 */
	private static final SimpleDateFormat fertileDaysFullMonth = new SimpleDateFormat("MMMM");
	private static final SimpleDateFormat fertileDaysDay = new SimpleDateFormat("d");

	/**
	 * First day of the last period; every table row and calendar event is offset from it by whole
	 * multiples of cycleLength.
	 */
	private Calendar lastPeriodDate;
	/**
	 * Days per cycle, used both to step between cycles and to place ovulation within a cycle.
	 */
	private int cycleLength;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_calculator_results, container, false);
		mActivity = (FragmentHolderActivity)getActivity();
		// Keeps only the size bits of screenLayout (small, normal, large or xlarge).
		mScreenType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		mTopView = view;
		// init reads mActivity and mTopView, so both must be assigned first.
		init();
		return view;
	}

	public void init() {
        FlurryAgent.onPageView();
		mActivity.changeFonts((ViewGroup)mTopView);
		
		((TextView)mTopView.findViewById(R.id.result_title)).setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"));
		((TextView)mTopView.findViewById(R.id.dateView)).setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"));
		((TextView)mTopView.findViewById(R.id.date_thing)).setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"));

		mTopView.findViewById(R.id.addButton).setOnClickListener(this);
		mTopView.findViewById(R.id.clearButton).setOnClickListener(this);
		
        mTopView.findViewById(R.id.results_button_whats_next).setOnClickListener(this);
		
		// The inputs are copied once here, so later changes in the activity show only after init
		// runs again.
		cycleLength = mActivity.getCycleLength();
		lastPeriodDate = Calendar.getInstance();
		lastPeriodDate.setTime(mActivity.getCalendar());

		calculateFetilityTable();
		// The Handler posts to the thread that runs init; the banner is shown 3000 ms later.
		Handler handler = new Handler();
		FrameLayout layout = (FrameLayout)mTopView.findViewById(R.id.adFrameLayout);
		handler.postDelayed(new Runnable() {
			public void run() {
				FragmentHolderActivity.banner2.showAd();
			}
		}, 3000);
	}

	/**
	 * Fills one row: the fertile window for the cycle starting at startDate, then that cycle's due
	 * date.
	 */
	private void generateTableRow(TextView ovulationView, TextView dueView, Calendar startDate, int cycle) {
		
		Calendar ovulationStartTime = getOvulationStartDate(startDate, cycle);
		Calendar ovulationEndTime = getOvulationEndDate(startDate, cycle);		
		ovulationView.setText(getFertileText(ovulationStartTime, ovulationEndTime));
		
		String dueDate = resultingDueDate.format(getDueDate(startDate, cycle).getTime());
		dueView.setText(dueDate);
	}
	
	/**
	 * Example: Jan 11 to Jan 16 gives "January 11 - 16", while Jan 29 to Feb 3 gives "Jan 29 - Feb
	 * 3". Only the month field is compared, not the year.
	 */
	private String getFertileText(Calendar ovulationStartTime, Calendar ovulationEndTime){
		
		return (ovulationStartTime.get(Calendar.MONTH) == ovulationEndTime.get(Calendar.MONTH)) ?
				fertileDaysFullMonth.format(ovulationStartTime.getTime()) + " " + fertileDaysDay.format(ovulationStartTime.getTime()) + " - " + fertileDaysDay.format(ovulationEndTime.getTime()) : 
				fertileDaysMonth.format(ovulationStartTime.getTime()) + " " + fertileDaysDay.format(ovulationStartTime.getTime()) + " - " + fertileDaysMonth.format(ovulationEndTime.getTime()) + " " + fertileDaysDay.format(ovulationEndTime.getTime());
	}
	
	/**
	 * This method fills out the table containing information about due date, fetility date, etc.
	 */
	private void calculateFetilityTable() {
		
		// Rows use offsets 0 to 4, so with a 28-day cycle the fifth row starts 112 days after
		// lastPeriodDate.
		generateTableRow((TextView)mTopView.findViewById(R.id.ovulationView1), (TextView)mTopView.findViewById(R.id.dueView1), getCycle(lastPeriodDate, 0), cycleLength);
		generateTableRow((TextView)mTopView.findViewById(R.id.ovulationView2), (TextView)mTopView.findViewById(R.id.dueView2), getCycle(lastPeriodDate, 1), cycleLength);
		generateTableRow((TextView)mTopView.findViewById(R.id.ovulationView3), (TextView)mTopView.findViewById(R.id.dueView3), getCycle(lastPeriodDate, 2), cycleLength);
		generateTableRow((TextView)mTopView.findViewById(R.id.ovulationView4), (TextView)mTopView.findViewById(R.id.dueView4), getCycle(lastPeriodDate, 3), cycleLength);
		generateTableRow((TextView)mTopView.findViewById(R.id.ovulationView5), (TextView)mTopView.findViewById(R.id.dueView5), getCycle(lastPeriodDate, 4), cycleLength);
	}

	/**
	 * Returns a copy of c moved forward by offset cycles; for example, Jan 1 with cycleLength 28
	 * and offset 1 gives Jan 29.
	 */
	private Calendar getCycle(Calendar c, int offset) {
		Calendar newCalendar = (Calendar)c.clone();
		newCalendar.add(Calendar.DATE, cycleLength * offset);
		
		return newCalendar;
	}

	/**
	 * Ovulation is taken as cycle-14 days after the start, and the window ends one day after it.
	 * For a 28-day cycle starting Jan 1 this is +15 days, Jan 16.
	 */
	private Calendar getOvulationEndDate(Calendar startDate, int cycle){
		
		Calendar endDate = (Calendar)startDate.clone();
		endDate.add(Calendar.DATE, cycle-14);
		endDate.add(Calendar.DATE, 1);
		return endDate;
	}
	
	
	/**
	 * The window starts four days before ovulation, making six days inclusive. For a 28-day cycle
	 * starting Jan 1 this is +10 days, Jan 11.
	 */
	private Calendar getOvulationStartDate(Calendar startDate, int cycle){
		
		Calendar ovulationStartDate = (Calendar)startDate.clone();
		ovulationStartDate.add(Calendar.DATE, cycle-14);
		ovulationStartDate.add(Calendar.DATE, -4);
		return ovulationStartDate;
	}
	
	
	/**
	 * Due date is ovulation plus 266 days. For a 28-day cycle that is 280 days after the start:
	 * Jan 1 gives Oct 8 in a non-leap year.
	 */
	private Calendar getDueDate(Calendar startDate, int cycle){
		final int duration = 266;
		Calendar dueDate = (Calendar)startDate.clone();
		dueDate.add(Calendar.DATE, cycle-14);
		dueDate.add(Calendar.DATE, duration);
		return dueDate;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.results_button_whats_next:
			// Hands navigation to the activity with target 2.
			mActivity.changeActivity(2, true);
			break;
		case R.id.addButton:
			showAddEventsDialogue();
			break;
		case R.id.clearButton:
			showClearEventsDialogue();
			break;
		}
	}
	
	private void showAddEventsDialogue() {
		// Refuses while stored events exist, so only one batch of events is kept at a time.
		if (!getEventsFromSettings().isEmpty()) {
			Utils.showNewAlertMessage(mActivity, getString(R.string.add_events_prompt_existing));
		} else {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
			// Not cancelable, so the dialog closes only through No or Yes.
			alt_bld.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.cancel();
	            	addCalendarEvents();
	            }
	        });
	        AlertDialog alert = alt_bld.create();
	        alert.setMessage(getString(R.string.add_events_prompt_content));
	        alert.setIcon(R.drawable.question_icon);
	        alert.setTitle(getString(R.string.add_events_prompt_title));
	        alert.show();
		}
	}
	
	private void showClearEventsDialogue() {
		if (getEventsFromSettings().isEmpty()) {
			Utils.showNewAlertMessage(mActivity, getString(R.string.clear_events_prompt_error_content_no_data));
		} else {
			AlertDialog.Builder alertbld = new AlertDialog.Builder(mActivity);
			alertbld.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						deleteCalendarEvents();
					}
			});
			
			AlertDialog alertDialog = alertbld.create();
			alertDialog.setMessage(getString(R.string.clear_events_prompt_content));
			alertDialog.setIcon(R.drawable.question_icon);
			alertDialog.setTitle(getString(R.string.clear_events_prompt_title));
			alertDialog.show();
		}
	}
	
	private void addCalendarEvents() {
		try {
			InfoGrabber traceGrab = mActivity.getmTraceGrab();
			traceGrab.logFertileDatesAdded();
			// Inserts one event into calendar ID 1 for each of the five cycles shown in the table.
			for (int i = 0; i < 5; i++) {
				Uri eventUri = addEventToCalendar(1, getCycle(lastPeriodDate, i));
				if (eventUri == null) {
					// Any failure here, including from the logging call, jumps to the error alert.
					// Events already inserted stay in the calendar and in preferences.
					throw new Exception("Error adding to calendar");
				}
			}
			
			Utils.showAlertMessage(mActivity, R.drawable.icon_correct, getString(R.string.add_events_prompt_title), getString(R.string.add_events_prompt_success));
			FlurryAgent.logEvent("Add To Calendar");
			
			// Shows the banner 5 seconds after a successful add.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					FragmentHolderActivity.banner2.showAd();
				}
			}, 5000);
		} catch (Exception e) {
			Utils.showAlertMessage(mActivity, android.R.drawable.ic_dialog_alert, getString(R.string.add_events_prompt_error_title), getString(R.string.add_events_prompt_error));
		}
	}
	
	private void deleteCalendarEvents() {
		try {
			InfoGrabber traceGrab = mActivity.getmTraceGrab();
			traceGrab.logFertileDatesCleared();
		} catch (JSONException e) {
		}
		
		ArrayList<Pair<String, String>> allCalendarEvents = getEventsFromSettings();
		int result = 0;
		if (getEventsFromSettings().size() > 0) {
			// Walks from the highest key down, deleting each event's calendar row and then its
			// preference key. result adds up the rows the content resolver reports as deleted.
			for (int i = allCalendarEvents.size() - 1; i >= 0; i--) {
				Pair<String, String> pair = allCalendarEvents.get(i);
				result += mActivity.getContentResolver().delete(Uri.parse(pair.second), null, null);
				deleteEventFromSettings(pair.first);
			}
		} else {
			Utils.showAlertMessage(mActivity, android.R.drawable.ic_dialog_alert, getString(R.string.clear_events_prompt_error_title), getString(R.string.clear_events_prompt_error_content_no_data));
		}
		
		// Success requires at least one deleted calendar row; stored keys alone do not count.
		if (result > 0) {
			Utils.showAlertMessage(mActivity, R.drawable.icon_correct, getString(R.string.clear_events_prompt_title), getString(R.string.clear_events_prompt_success));
			FlurryAgent.logEvent("Clear Calendar");
		} else {
			Utils.showAlertMessage(mActivity, android.R.drawable.ic_dialog_alert, getString(R.string.clear_events_prompt_error_title), getString(R.string.clear_events_prompt_error_content_no_calendar));
		}
	}
	
	/**
	 * mentralStartCal is the first day of one cycle. The same window rules as the table decide the
	 * event's days.
	 */
	private Uri addEventToCalendar(int calId, Calendar mentralStartCal) {
		Calendar ovulationStartTime = getOvulationStartDate(mentralStartCal, cycleLength);
		Calendar ovulationEndTime = getOvulationEndDate(mentralStartCal, cycleLength);
		ContentValues event = new ContentValues();
		
		event.put(Events.CALENDAR_ID, calId);
		event.put(Events.TITLE, getString(R.string.event_title));
		event.put(Events.DESCRIPTION,
				String.format(getString(R.string.event_body), getFertileText(ovulationStartTime, ovulationEndTime)));
		
		// An all-day event runs from midnight UTC of its first day to midnight UTC after its last.
		Calendar utcDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so set(y, m, d) gives exactly midnight UTC. The local
		// year, month and day are copied over so the event keeps the same calendar date.
		utcDay.clear();
		utcDay.set(ovulationStartTime.get(Calendar.YEAR), ovulationStartTime.get(Calendar.MONTH), ovulationStartTime.get(Calendar.DATE));
		event.put(Events.DTSTART, utcDay.getTimeInMillis());
		utcDay.set(ovulationEndTime.get(Calendar.YEAR), ovulationEndTime.get(Calendar.MONTH), ovulationEndTime.get(Calendar.DATE));
		// The end is exclusive. A window ending Jan 16 ends at midnight UTC starting Jan 17, that
		// is 86,400,000 ms after Jan 16 begins.
		event.put(Events.DTEND, utcDay.getTimeInMillis() + 24*60*60*1000);
		event.put(Events.ALL_DAY, 1);
		event.put(Events.HAS_ALARM, 1);
		
		// This is always "UTC", which matches the all-day start and end.
		String timeZone = utcDay.getTimeZone().getID();
		event.put(Events.EVENT_TIMEZONE, timeZone);
		
		Uri eventsUri = Uri.parse(getCalendarUriBase() + "events");
		Uri insertedUri = mActivity.getContentResolver().insert(eventsUri, event);
		
		// The URI is recorded before returning, so deleteCalendarEvents can later remove the
		// event.
		saveEventToSettings(insertedUri.toString());	
		
		return insertedUri;
	}
	
	private Uri getCalendarUriBase() {
		Uri calendarURI;
		// API level 7 and below use the older calendar provider authority.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			calendarURI = Uri.parse("content://calendar/");
		} else {
			calendarURI = Uri.parse("content://com.android.calendar/");
		}
		return calendarURI;
	}
	
	private SharedPreferences getSettings() {
		return mActivity.getSharedPreferences("CalculationPreferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Uses the lowest index whose value is missing or empty and returns the key it wrote. For
	 * example, with event0 and event1 set, it writes event2.
	 */
	private String saveEventToSettings(String event) {
		SharedPreferences settings = getSettings();
		int i = 0;
		while (!settings.getString("event" + i, "").equals("")) {
			i++;
		}
		Editor editor = settings.edit();
		editor.putString("event" + i, event);
		editor.commit();
		return "event" + i;
	}
	
	/**
	 * Reads event0, event1 and so on, stopping at the first missing or empty value. Each pair
	 * holds the key and the stored event URI.
	 */
	private ArrayList<Pair<String, String>> getEventsFromSettings() {
		SharedPreferences settings = getSettings();
		ArrayList<Pair<String, String>> eventList = new ArrayList<Pair<String, String>>();
		int i = 0;
		while (!settings.getString("event" + i, "").equals("")) {
			eventList.add(new Pair<String, String>("event" + i, settings.getString("event" + i, "")));
			i++;
		}
		return eventList;
	}
	
	/**
	 * Removes one key such as "event2". commit() writes synchronously.
	 */
	private void deleteEventFromSettings(String eventName) {
		SharedPreferences settings = getSettings();
		Editor editor = settings.edit();
		editor.remove(eventName);
		editor.commit();
	}
}
