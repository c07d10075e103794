/*
 * IapRequestHelper calls onSuccess with a task's result or onFail with its exception.
 */
package com.brivelor.huawei.common;

/**
 * The answer of one IAP request: its result, or why it failed.
 */
public interface IapApiCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}
