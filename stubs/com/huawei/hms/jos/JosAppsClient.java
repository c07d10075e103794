// Stand-in for Huawei's game services (JOS), which can't be had here.
// init always succeeds; endPlay() plays the anti-addiction end of play that Huawei's servers
// would send, firing the callback handed to the last init.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    private static AntiAddictionCallback antiAddictionCallback;

    public Task<Void> init(AppParams params) {
        antiAddictionCallback = params.getAntiAddictionCallback();
        return Task.success(null);
    }

    public static void endPlay() {
        antiAddictionCallback.onExit();
    }
}
