/*
 * Declares an empty public class with no fields or methods.
 */
package com.telnelia.yhxfpay;

public class ImsiUtil {
}
