/*
 * Declares an empty configuration class with no fields or methods.
 */
package com.welnotix.android.pay_platform.shenzhoufu;

public class SZPayConfig  {
}
