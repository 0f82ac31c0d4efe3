/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hms.support.account.request;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** The scopes a sign-in asks for. */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(new TreeSet<>());

    private final Set<String> scopes;

    AccountAuthParams(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    public Set<String> getScopes() {
        return scopes;
    }
}
