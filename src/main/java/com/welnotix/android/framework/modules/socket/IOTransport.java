package com.welnotix.android.framework.modules.socket;

import java.io.IOException;

/**
 * Transport for socket.io.
 */
interface IOTransport {
	/**
	 * Connects this transport.
	 */
	void open();

	/**
	 * Sends text to the other end.
	 * @param payload the text to send
	 * @throws Exception if sending fails
	 */
	void sendText(String payload) throws Exception;

	/**
	 * Sends multiple messages to the other end.
	 * @param payload the messages to send
	 * @throws IOException if sending fails
	 */
	void sendBatch(String[] payload) throws IOException;

	/**
	 * Disconnects this transport.
	 */
	void close();
	
	/**
	 * Gets whether this transport is currently connected.
	 * @return true if connected
	 */
	boolean isConnected();

	/**
	 * Flushes pending data.
	 */
	void flush();
}
