/*
 * MD5 and SHA-256 share one digest routine and differ only in the algorithm name passed to it.
 */
package com.taldador.huaweibranch.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of a string's UTF-8 bytes, as lowercase hex.
 */
public class huaweiBranchEncryptionUtils {
    public static String getMD5Str(String str) {
        return digest("MD5", str);
    }

    public static String getSHA256Str(String str) {
        return digest("SHA-256", str);
    }

    private static String digest(String algorithm, String str) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros and prints a negative byte unsigned, so -1 becomes
                // "ff"; MD5 therefore yields 32 characters and SHA-256 yields 64.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide both MD5 and SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
