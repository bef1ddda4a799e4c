/*
 * Keeps one process-wide instance that posts URL-encoded forms and returns the HTTP status.
 * initializeInstance must run before getInstance, which otherwise returns null. Calling
 * initializeInstance again replaces the instance.
 */
package com.zalvador.web;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's HTTP helper: posts forms and answers with the HTTP status code.
 */
public class WebIO {
	private static final int TIMEOUT = 30000;
	private static WebIO instance;

	private final String mUserAgent;

	private WebIO(Context context) {
		// The agent is the package name followed by the platform release in parentheses.
		mUserAgent = context.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public static void initializeInstance(Context context) {
		// Holding the application context keeps the singleton from referencing an activity.
		instance = new WebIO(context.getApplicationContext());
	}

	public static WebIO getInstance() {
		return instance;
	}

	/**
	 * Posts the fields URL-encoded. A timeout or a missing connection throws an IOException.
	 */
	public int post(String url, Map<String, String> fields) throws IOException {
		// The body is encoded before any connection opens, so an encoding failure never leaves a
		// connection to close.
		byte[] body = encode(fields).getBytes("UTF-8");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setRequestProperty("User-Agent", mUserAgent);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			// For 4xx answers such as 409 and 400, getResponseCode returns the status instead of
			// throwing, so the caller can map them.
			return con.getResponseCode();
		} finally {
			// Runs on success and on failure, so the connection is always released.
			con.disconnect();
		}
	}

	private static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// '&' goes only between pairs, never before the first one.
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as empty. For example, {email=a b@x, source=null} encodes to
			// "email=a+b%40x&source=".
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
