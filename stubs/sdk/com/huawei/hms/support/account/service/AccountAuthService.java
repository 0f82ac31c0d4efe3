/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    /** The action of the sign-in screen; its result carries the extras AccountAuthManager reads. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Succeeds with the account last signed in, if any. */
    public Task<AuthAccount> silentSignIn() {
        return AccountAuthManager.silentSignIn();
    }

    public Task<Void> signOut() {
        AccountAuthManager.forget();
        return Task.success(null);
    }

    public Task<Void> cancelAuthorization() {
        AccountAuthManager.forget();
        return Task.success(null);
    }
}
