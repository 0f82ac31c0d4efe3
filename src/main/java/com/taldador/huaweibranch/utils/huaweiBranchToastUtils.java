/*
 * Shows the text as a short-duration toast in the given context.
 */
package com.taldador.huaweibranch.utils;

import android.content.Context;
import android.widget.Toast;

public class huaweiBranchToastUtils {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
