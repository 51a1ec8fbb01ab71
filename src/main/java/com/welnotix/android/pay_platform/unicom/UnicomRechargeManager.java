/*
 * Declares an empty recharge manager class with no members.
 */
package com.welnotix.android.pay_platform.unicom;

public class UnicomRechargeManager {
}
