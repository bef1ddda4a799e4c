package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Request. No network: the only graph path
 * answered is "me", built from the local user of an opened Session.
 */
public class Request {

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * The parameters bundle and HTTP method are ignored here, unlike the SDK's Request, which
	 * sends them with the call.
	 */
	public Request(Session session, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/**
	 * Computes each request's response (call it off the main thread), posts
	 * each callback to the main looper and returns the responses.
	 */
	public static List<Response> executeBatchAndWait(List<Request> requests) {
		List<Response> responses = new ArrayList<Response>();
		Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			final Response response = request.execute();
			responses.add(response);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					request.callback.onCompleted(response);
				}
			});
		}
		return responses;
	}

	private Response execute() {
		if (!session.isOpened()) {
			return new Response(null, new FacebookException("Session is not open"));
		}
		if (!"me".equals(graphPath)) {
			return new Response(null, new FacebookException("Unknown graph path: " + graphPath));
		}
		final Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("id", session.getUserId());
		if (session.isEmailGranted() && session.getUserEmail() != null) {
			properties.put("email", session.getUserEmail());
		}
		GraphObject me = new GraphUser() {
			private final Map<String, Object> map = Collections.unmodifiableMap(properties);

			@Override
			public Object getProperty(String name) {
				return map.get(name);
			}
		};
		return new Response(me, null);
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
