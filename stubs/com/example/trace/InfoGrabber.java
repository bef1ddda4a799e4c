package com.example.trace;

import android.content.Context;
import android.util.Log;

import com.facebook.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's trace service. Instead of sending usage events to a
 * server, each event is built as a small JSON object ("event" and, where there
 * is one, "value") and written to the Android log (tag "InfoGrabber").
 */
public class InfoGrabber {

	private static final String TAG = "InfoGrabber";

	public InfoGrabber(Context context) {
		// The stand-in keeps nothing from the context.
	}

	public void logCycleLength(String cycleLength) throws JSONException {
		log("cycleLength", cycleLength);
	}

	public void logLMP(String date) throws JSONException {
		log("lastPeriod", date);
	}

	public void logFertileDatesAdded() throws JSONException {
		log("fertileDatesAdded", null);
	}

	public void logFertileDatesCleared() throws JSONException {
		log("fertileDatesCleared", null);
	}

	public void logWhatsNextView() throws JSONException {
		log("whatsNextView", null);
	}

	public void logAppReferral(String app) throws JSONException {
		log("appReferral", app);
	}

	public void logStayConnectedView() throws JSONException {
		log("stayConnectedView", null);
	}

	public void logContestEntry(String source) throws JSONException {
		log("contestEntry", source);
	}

	/** Logs the user's "id" property only; the access token is never logged. */
	public void setGraphObject(GraphObject user, String accessToken) throws JSONException {
		Object id = user == null ? null : user.getProperty("id");
		log("facebookUser", id == null ? null : String.valueOf(id));
	}

	/** Builds the event object (value omitted when null) and logs it. */
	private void log(String event, String value) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("event", event);
		if (value != null) {
			json.put("value", value);
		}
		Log.i(TAG, json.toString());
	}
}
