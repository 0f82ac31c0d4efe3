/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hms.support.account.request;

import java.util.Set;
import java.util.TreeSet;

public class AccountAuthParamsHelper {
    private final Set<String> scopes;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        scopes = new TreeSet<>(params.getScopes());
    }

    public AccountAuthParamsHelper setIdToken() {
        scopes.add("idToken");
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        scopes.add("accessToken");
        return this;
    }

    public AccountAuthParamsHelper setProfile() {
        scopes.add("profile");
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        scopes.add("authorizationCode");
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(scopes);
    }
}
