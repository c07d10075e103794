// Stand-in for Huawei Mobile Services' pending result, which can't be had here.
// The result is there when it is made and goes to the callback at once.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
