package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: the error reported by
 * the local sign-in stand-in (Session, Request).
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
