/*
 * Builds the form from one SendEmailRequest, posts it on AsyncTask's background thread through the
 * shared WebIO, and maps the HTTP status to a result code. onPostExecute then delivers that code
 * on the main thread to the request's screen.
 */
package com.zalvador.web;

import android.os.AsyncTask;

import com.zalvador.ovulation.ConnectActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a sign-up to the promotion server in the background and hands the result code to
 * ConnectActivity.resultRecieved: 0 success, 1 duplicate, 2 any other answer, 3 timed out or no
 * connection, 4 bad address.
 */
public class EmailSender extends AsyncTask<SendEmailRequest, Void, Integer> {
	private SendEmailRequest mRequest;

	@Override
	protected Integer doInBackground(SendEmailRequest... requests) {
		// Only the first request is used. It is kept in a field because onPostExecute needs its
		// screen.
		mRequest = requests[0];
		// LinkedHashMap keeps the body's field order as email, source, package.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("email", mRequest.getEmail());
		fields.put("source", mRequest.getSource());
		fields.put("package", mRequest.getPackageName());
		try {
			// WebIO.initializeInstance must have run before this, or getInstance returns null.
			int status = WebIO.getInstance().post(
					ConnectActivity.website + "/StayConnectedPromotionIncentivibe/android/signup.php", fields);
			switch (status) {
			case HttpURLConnection.HTTP_OK:
				return 0;
			case HttpURLConnection.HTTP_CONFLICT:
				return 1;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				return 4;
			default:
				return 2;
			}
		} catch (IOException e) {
			// Only IOException is mapped here; unchecked exceptions are not caught by this method.
			return 3;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		mRequest.getConnectActivity().resultRecieved(result);
	}
}
