/*
 * Decrypts Base64 AES text, for callers such as CryptoUtils.aesDecrypt, and turns every failure
 * into a null result.
 */
package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    /**
     * AES/CBC/PKCS5 decrypt of Base64 text with the key and iv as given (UTF-8 bytes). Null when
     * the text cannot be decrypted.
     */
    public static String decrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key bytes must be 16, 24 or 32 long and the iv bytes 16, or init throws. That
            // exception is caught below and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped text still decodes.
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.LogE("COM-CipherUtils", "decrypt failed", e);
            return null;
        }
    }
}
