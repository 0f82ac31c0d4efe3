/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String displayName;
    private final String idToken;

    public AuthAccount(String displayName, String idToken) {
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /** 0: a Huawei ID. */
    public int getAccountFlag() {
        return 0;
    }
}
