// Stand-in for Huawei's game buoy, the floating window of the game centre, which can't be had here.
// It keeps only whether the window is shown.
package com.huawei.hms.jos.games;

public class BuoyClient {
    private static boolean shown;

    public void showFloatWindow() {
        shown = true;
    }

    public void hideFloatWindow() {
        shown = false;
    }

    public static boolean isFloatWindowShown() {
        return shown;
    }
}
