/*
 * Encrypts text with DES using a caller-supplied Base64 key and returns the ciphertext as Base64.
 * The static encrypt method builds its own key and cipher on each call, so it needs no DES
 * instance.
 */
package com.welnotix.android.pay_platform.shenzhoufu;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密工具，密钥与结果均为Base64编码
 */
public class DES {

    private SecretKey secretKey;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private String algorithm = "DES";


    /**
     * Generates a random DES key and a cipher. If the algorithm or padding is not available, the
     * stack trace is printed and the fields stay null.
     */
    public DES() {
        try {
            keyGenerator = KeyGenerator.getInstance(algorithm);
            secretKey = keyGenerator.generateKey();
            cipher = Cipher.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }


    /**
     * DES加密
     *
     * @param plainText 普通文本
     * @param keyEncrypt Base64编码的密钥
     * @return Base64编码的密文
     * @throws Exception
     */
    public static String encrypt(String plainText , String keyEncrypt) throws Exception {
        SecureRandom sr = new SecureRandom();
        // The decoded key must hold at least 8 bytes or DESKeySpec throws. Only the first 8 bytes
        // are used.
        byte[] rawKeyData = Base64.decode(keyEncrypt, Base64.NO_WRAP);//还原密钥

        DESKeySpec desKeySpec = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(desKeySpec);

        // The bare "DES" transformation uses the provider's default mode and padding.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key,sr);

        byte[] data = plainText.getBytes("UTF8");
        byte[] encryptedData = cipher.doFinal(data);

        // Base64 output is ASCII, so decoding it with the platform default charset gives the same
        // text.
        String encryptedString = new String(Base64.encode(encryptedData, Base64.NO_WRAP)) ;

        return encryptedString ;
    }

}
