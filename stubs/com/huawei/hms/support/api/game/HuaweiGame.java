// Stand-in for Huawei's game API, which can't be had here.
// The player's real-name state is Huawei's to know; here it is -1 (unknown) unless set with
// setAdultState.
package com.huawei.hms.support.api.game;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiGame {
    public static final Api GAME_API = new Api();

    private static int adultState = -1;

    public static void setAdultState(int state) {
        adultState = state;
    }

    public static class HuaweiGameApi {
        public static PendingResult<PlayerCertificationInfo> getPlayerCertificationInfo(HuaweiApiClient client) {
            return new PendingResult<>(new PlayerCertificationInfo(new Status(0), adultState));
        }
    }
}
