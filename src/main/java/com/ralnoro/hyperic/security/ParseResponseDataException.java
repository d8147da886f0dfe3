package com.ralnoro.hyperic.security;

/**
 * The remote user service answered with data that could not be read as users.
 */
public class ParseResponseDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseResponseDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
