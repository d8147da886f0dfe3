package com.ralnoro.hyperic.security;

/**
 * The remote user service could not be reached or did not answer with its data.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
