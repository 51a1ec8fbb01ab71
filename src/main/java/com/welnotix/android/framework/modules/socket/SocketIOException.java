package com.welnotix.android.framework.modules.socket;

/**
 * Raised to an IOCallback when the socket.io connection fails.
 */
public class SocketIOException extends Exception {

	private static final long serialVersionUID = 4965561569568761814L;

	public SocketIOException(String message) {
		super(message);
	}

	public SocketIOException(String message, Exception ex) {
		super(message, ex);
	}
}
