/*
 * Lists the five fixed SMS payment amounts, from 5 to 30.
 */
package com.welnotix.android.pay_platform.sms;

/**
 * 短信支付配置
 */
public class SmsPayConfig {
    public static enum MONEY {
        FIVE(5), TEN(10), FIFTEEN(15), TWENTY(20), THIRTY(30);

        /**
         * A private field with no getter shown, so only code inside the enum reads it.
         */
        private int amount;

        private MONEY(final int amount) {
            this.amount = amount;
        }
    }
}
