// Stand-in for the Logan logging library, which can't be had here: it writes to the Android log.
package com.hifun.logan;

import android.util.Log;

public class LoganManager {
    public static void logan(String msg, int type) {
        Log.i("Logan", type + " " + msg);
    }
}
