/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
