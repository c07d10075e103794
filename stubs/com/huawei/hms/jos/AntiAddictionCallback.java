// Stand-in for Huawei's game services (JOS), which can't be had here.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
