/*
 * Declares the request kinds GET, POST and WS as a nested enum.
 */
package com.welnotix.android.sdk.lib.request;

public class RequestFactory
{

    public static enum REQUEST_TYPE
    {
        GET, POST, WS
    }

}
