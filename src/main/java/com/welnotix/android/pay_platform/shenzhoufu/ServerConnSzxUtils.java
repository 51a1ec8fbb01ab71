/*
 * Joins phone, card number, card password and amount with '@' and DES-encrypts the result with a
 * Base64 key.
 */
package com.welnotix.android.pay_platform.shenzhoufu;

public class ServerConnSzxUtils {

    /**
     * 组合字符串并使用DES加密
     */
    public static String encryptFields(String phone, String pay_card_num, String pay_card_pass, String money,String withdrawKey) {

        // Returned unchanged when encryption throws, so callers receive an empty string on any
        // failure.
        String enString = "";
        try {
            enString = DES.encrypt(phone+"@"+pay_card_num+"@"+pay_card_pass+"@"+money, withdrawKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enString;
    }
}
