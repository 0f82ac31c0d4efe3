/*
 * Base64 helpers over Android's codec; decode throws IllegalArgumentException on malformed input.
 */
package com.taldador.huaweibranch.utils;

import android.util.Base64;

public class huaweiBranchBase64Utils {
    /** Base64 without line breaks. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
