package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session. There is no network and no login
 * screen: a session opens only if a local user was set with setLocalUser
 * (by tests or the app's start class); otherwise the login fails.
 */
public class Session {

	private static String localUserId;
	private static String localUserEmail;

	private final String applicationId;
	private boolean opened;
	private String userId;
	private String userEmail;
	private List<String> permissions = Collections.emptyList();

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	/** Sets the locally signed-in user; a null id clears it. */
	public static synchronized void setLocalUser(String id, String email) {
		localUserId = id;
		localUserEmail = id == null ? null : email;
	}

	public synchronized boolean isOpened() {
		return opened;
	}

	/** Null until the session is opened. */
	public synchronized String getAccessToken() {
		if (!opened) {
			return null;
		}
		// The token is made up here from the application id and user id, while the SDK's Session
		// returns the token granted at login.
		return "local:" + applicationId + ":" + userId;
	}

	/**
	 * Posts the sign-in to the main looper. It opens the session if a local
	 * user is set and reports OPENED, otherwise reports CLOSED_LOGIN_FAILED.
	 */
	public void openForRead(final OpenRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String id;
				String email;
				synchronized (Session.class) {
					id = localUserId;
					email = localUserEmail;
				}
				if (id != null) {
					synchronized (Session.this) {
						opened = true;
						userId = id;
						userEmail = email;
						permissions = request.permissions;
					}
					request.callback.call(Session.this, SessionState.OPENED, null);
				} else {
					request.callback.call(Session.this, SessionState.CLOSED_LOGIN_FAILED,
							new FacebookException("No local user is signed in"));
				}
			}
		});
	}

	/** The stand-in has no login screen, so there is never a result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// This always returns false here, while the SDK's Session returns true when it handles the
		// login result.
		return false;
	}

	synchronized String getUserId() {
		return userId;
	}

	synchronized String getUserEmail() {
		return userEmail;
	}

	synchronized boolean isEmailGranted() {
		return permissions.contains("email");
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		private String applicationId;

		public Builder(Context context) {
			// The stand-in needs nothing from the context.
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {

		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;

		public OpenRequest(android.support.v4.app.Fragment fragment) {
			// The stand-in shows no login screen, so the fragment is not kept.
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
