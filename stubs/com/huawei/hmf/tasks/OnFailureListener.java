// Stand-in for Huawei Mobile Services' task listener (com.huawei.hmf), which can't be had here.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
