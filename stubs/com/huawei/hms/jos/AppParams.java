// Stand-in for Huawei's game services (JOS), which can't be had here.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    private final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams authParams, AntiAddictionCallback antiAddictionCallback) {
        this.antiAddictionCallback = antiAddictionCallback;
    }

    AntiAddictionCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }
}
