/*
 * Encrypts and decrypts strings with AES-GCM under the key in CRYPT_KEY, with ciphertext written
 * as uppercase hex. encrypt turns UTF-8 text into a random IV followed by the sealed bytes, then
 * into hex. decrypt turns the hex back into bytes, splits off the 12-byte IV and checks the tag
 * before it rebuilds the text. Both public methods catch every failure and return null.
 */
package com.pelvivik.crypto.android;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
    /**
     * 加密算法
     */
    private static final String ALGORITHM = "AES";
    /**
     * GCM with a random 12-byte IV, sent before the ciphertext: equal texts give unequal
     * ciphertexts, and a wrong key or changed data fails the tag check.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    /**
     * The key is this string's bytes in the platform default charset; AES accepts only 16, 24 or
     * 32 bytes, and any other length fails in cipher init, which the public methods turn into
     * null.
     */
    private static String CRYPT_KEY = "YOUR_AES_KEY_PLACEHOLDER_32CHARS";

    /**
     * 解密
     * @param cryptData 待解密数据
     * @return the text, or null when it cannot be decrypted
     */
    public static final String decrypt(String cryptData)
    {
        String result = null;
        try {
            // Null input, odd-length or non-hex text, and a failed tag check all throw inside this
            // try, so result stays null.
            byte[] plain = decrypt(hex2byte(cryptData.getBytes()), CRYPT_KEY);
            result = new String(plain, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 加密
     * @param clearData 待加密数据
     * @return
     */
    public static final String encrypt(String clearData)
    {
        try
        {
            return byte2hex(encrypt(clearData.getBytes("UTF-8"), CRYPT_KEY));
        }
        catch (Exception e)
        {
            return null;
        }

    }

    /**
     * 加密
     * @param data 需要加密的数据
     * @param key 加密的密码
     * @return
     * @throws Exception
     */
    private static byte[] encrypt(byte[] data,String key) throws Exception
    {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(),ALGORITHM), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        // Output layout: the IV in bytes 0 to 11, then the ciphertext with its 16-byte tag. For
        // example, 5 plaintext bytes give 12 + 5 + 16 = 33 bytes, which is 66 hex characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }
    /**
     * 解密
     * @param data 待解密数据
     * @param key 解密密匙
     * @return
     * @throws Exception
     */
    private static byte[] decrypt(byte[] data,String key) throws Exception
    {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV comes from the first 12 bytes and the ciphertext from the rest; input shorter
        // than 28 bytes cannot hold both IV and tag, so it throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(),ALGORITHM), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /**
     * 二进制转十六进制字符串
     * @param b
     * @return
     */
    private static String byte2hex(byte[] b) {
        String hex = "";
        String digit = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps the signed byte onto 0 to 255, and single digits get a
            // leading zero: -1 becomes "ff" and 10 becomes "0a".
            digit = (Integer.toHexString(b[n] & 0XFF));
            if (digit.length() == 1)
                hex = hex + "0" + digit;
            else
                hex = hex + digit;
        }
        return hex.toUpperCase();
    }

    // 十六进制字符串转二进制
    private static byte[] hex2byte(byte[] b) {
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] bytes = new byte[b.length / 2];
        // Each pair of ASCII hex characters becomes one byte, so "4A" gives 74; parseInt accepts
        // either case, and a non-hex pair throws NumberFormatException.
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            bytes[n/2] = (byte) Integer.parseInt(item, 16);
        }
        return bytes;
    }

}
