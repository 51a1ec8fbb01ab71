/*
 * Declares an empty public interface; implementing it requires no methods.
 */
package com.telnelia.yhxfpay;

public interface IPayManager {
}
