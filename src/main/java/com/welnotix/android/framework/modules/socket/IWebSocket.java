/*
 * Declares an empty public interface in the socket package, without methods.
 */
package com.welnotix.android.framework.modules.socket;

public interface IWebSocket {
}
