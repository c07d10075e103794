// Stand-in for Huawei In-App Purchases (IAP), which can't be had here.
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
