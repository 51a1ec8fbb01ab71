package com.welnotix.android.framework.modules.socket;

/**
 * Acknowledge interface for socket.io messages delivered to the {@link IOCallback}.
 */
public interface IOAcknowledge {
	
	/**
	 * Call this function to send an acknowledge message back
	 * @param args the acknowledge arguments
	 */
	void acknowledge(Object... args);
}
