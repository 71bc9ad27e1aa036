/*
 * Thin wrappers: a strict Base64 decode of raw bytes, and an AES decrypt that defers to
 * CipherUtils and returns null on failure.
 */
package com.common.common.utils;

import java.util.Base64;

public class CryptoUtils {

    public static byte[] base64Decode(byte[] data) {
        return Base64.getDecoder().decode(data);
    }

    public static String aesDecrypt(String text, String key, String iv) {
        return CipherUtils.decrypt(text, key, iv);
    }
}
