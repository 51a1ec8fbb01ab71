/*
 * Declares an empty class with no fields or methods.
 */
package com.welnotix.android.wxapi;

public class AuthorizeField {}
