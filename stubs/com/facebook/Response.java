package com.facebook;

/**
 * Stand-in for the Facebook SDK's Response: either a GraphObject or an error,
 * as computed by the local Request stand-in.
 */
public class Response {

	private final GraphObject graphObject;
	private final FacebookException error;

	Response(GraphObject graphObject, FacebookException error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookException getError() {
		return error;
	}
}
