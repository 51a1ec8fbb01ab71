package com.welnotix.android.framework.modules.socket;

import org.json.JSONObject;

/**
 * Socket.IO Callback interface
 */
public interface IOCallback {

	/**
	 * Called when the socket has established its connection with the server.
	 */
	public void onConnect();

	/**
	 * Called when the client receives a message from the server.
	 *
	 * @param data the data that was sent by the server.
	 * @param ack the acknowledge for the message
	 */
	public void onMessage(String data, IOAcknowledge ack);

	/**
	 * Called for an event sent by the server.
	 *
	 * @param event the event sent by the server.
	 * @param ack the acknowledge for the event
	 * @param args the parameters posted with the event.
	 */
	public void onEvent(String event, IOAcknowledge ack, Object... args);

	/**
	 * Called when the client receives a JSON message from the server.
	 * @param json the received message
	 * @param ack the acknowledge for the message
	 */
	public void onJsonMessage(JSONObject json, IOAcknowledge ack);
	
	/**
	 * Called when the socket loses its connection to the server.
	 */
	public void onDisconnect();

	/**
	 * Called when an error occurs.
	 * @param socketIOException the error
	 */
	public void onError(SocketIOException socketIOException);

}
