// Stand-in for Huawei's ID sign-in, which can't be had here.
// At a fresh start no Huawei ID is signed in. signIn() plays the sign-in screen that the
// sign-in intent would open: the device's Huawei ID signs in and the screen's result comes back.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static final int SIGN_IN_REQUIRED = 2001;
    public static final String SIGN_IN_ACTION = "com.huawei.hms.support.hwid.SIGN_IN";
    private static final String DEVICE_ID = "890086000102345678";

    private static String signedInId;

    /**
     * Activity and params are ignored here, unlike HMS, which configures the service with them.
     */
    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static String getSignedInId() {
        return signedInId;
    }

    public static Intent signIn() {
        signedInId = DEVICE_ID;
        return new Intent().putExtra("HUAWEIID_SIGNIN_RESULT",
                "{\"status\":{\"statusCode\":0},\"openId\":\"" + DEVICE_ID + "\"}");
    }

    public static void signOut() {
        signedInId = null;
    }
}
