// Stand-in for Huawei's game API, which can't be had here.
package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Status;

public class PlayerCertificationInfo {
    private final Status status;
    private final int adult;

    PlayerCertificationInfo(Status status, int adult) {
        this.status = status;
        this.adult = adult;
    }

    public Status getStatus() {
        return status;
    }

    /** -1 unknown, 0 minor, 1 adult. */
    public int hasAdault() {
        return adult;
    }
}
