// Stand-in for Huawei Mobile Services' resource loader, which can't be had here.
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    public static void setmContext(Context context) {
        // The stand-in loads no resources of its own.
    }
}
