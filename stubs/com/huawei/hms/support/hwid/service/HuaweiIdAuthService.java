// Stand-in for Huawei's ID sign-in, which can't be had here.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    public Task<AuthHuaweiId> silentSignIn() {
        if (HuaweiIdAuthManager.getSignedInId() == null) {
            return Task.failure(new ApiException(new Status(HuaweiIdAuthManager.SIGN_IN_REQUIRED)));
        }
        // Gives an empty AuthHuaweiId with no account details, unlike HMS, which returns the
        // signed-in account.
        return Task.success(new AuthHuaweiId());
    }

    public Intent getSignInIntent() {
        return new Intent(HuaweiIdAuthManager.SIGN_IN_ACTION);
    }
}
