// Stand-in for Huawei Mobile Services' result callback, which can't be had here.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
