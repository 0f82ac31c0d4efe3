/*
 * Stand-in for HMS Account Kit (Huawei ID sign-in), which no registry here serves: a plain local
 * replacement with only the members the SDK calls. See README, "Stand-ins".
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
