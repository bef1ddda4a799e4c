/*
 * Holds one sign-up's values for EmailSender, all fixed at construction.
 */
package com.zalvador.web;

import android.view.View;

import com.zalvador.ovulation.ConnectActivity;
import com.zalvador.ovulation.FragmentHolderActivity;

/**
 * One stay-connected sign-up: the address, where it came from ("input" or "facebook"), the app it
 * is sent from, and the screen that gets the result.
 */
public class SendEmailRequest {
	private final String mEmail;
	private final String mSource;
	private final String mPackageName;
	private final ConnectActivity mConnectActivity;

	/**
	 * The activity and view arguments are not stored or read.
	 */
	public SendEmailRequest(String email, String source, FragmentHolderActivity activity, View view,
			ConnectActivity connectActivity) {
		mEmail = email;
		mSource = source;
		// Taken from the static ConnectActivity.packageName as it stands at construction, not from
		// the activity passed in, so later changes to that field do not reach this request.
		mPackageName = ConnectActivity.packageName;
		mConnectActivity = connectActivity;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getSource() {
		return mSource;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public ConnectActivity getConnectActivity() {
		return mConnectActivity;
	}
}
