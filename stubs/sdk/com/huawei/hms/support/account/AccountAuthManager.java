/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    /** Extras of the sign-in screen's result. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";
    /** Status code of a sign-in that did not happen. */
    public static final int SIGN_IN_REQUIRED = 2001;

    private static AuthAccount signedIn;

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_DISPLAY_NAME);
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (name == null || token == null) {
            return Task.failure(new ApiException(SIGN_IN_REQUIRED, "sign-in cancelled"));
        }
        signedIn = new AuthAccount(name, token);
        return Task.success(signedIn);
    }

    public static Task<AuthAccount> silentSignIn() {
        if (signedIn == null) {
            return Task.failure(new ApiException(SIGN_IN_REQUIRED, "no account signed in"));
        }
        return Task.success(signedIn);
    }

    public static void forget() {
        signedIn = null;
    }
}
