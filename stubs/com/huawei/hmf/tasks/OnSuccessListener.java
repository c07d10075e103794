// Stand-in for Huawei Mobile Services' task listener (com.huawei.hmf), which can't be had here.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
