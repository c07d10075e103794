// Stand-in for Huawei Mobile Services' set-up utility, which can't be had here.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    public static void setApplication(Application app) {
        // The stand-in services need no application of their own.
    }
}
