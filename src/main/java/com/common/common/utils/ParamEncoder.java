/*
 * Encodes and signs request text. md5Hex is package-private so that FileProviderHelper can reuse
 * it for the certificate digest.
 */
package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The request encoding of the remote-config protocol: ENCODE_DATA is the URL-safe Base64 (no
 * padding) of the UTF-8 text, sign is its lowercase hex MD5.
 */
public class ParamEncoder {

    public static String encode(String data) {
        // For example, "hi?" encodes as "aGk_", where plain Base64 would give "aGk/".
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String sign(String data) {
        return md5Hex(data.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each of the 16 digest bytes becomes two lowercase digits, so the result is
                // always 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
