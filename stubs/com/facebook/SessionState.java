package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState, reduced to the states the
 * local sign-in stand-in uses.
 */
public enum SessionState {
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED
}
