// Stand-in for the game's SDK framework (com.happyPlay.sdk), which can't be had here.
// A command of a channel SDK: the caller hands in its request listener, then calls exeSDKFun.
package com.happyPlay.sdk.callCommand;

import android.app.Activity;

import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.bean.SDKRequestBean;

public abstract class CallSDKCommandBase {
    public interface RequestListener {
        void onSuccess();

        void onSuccess(SDKRequestBean bean);

        void onFailed(int code);

        void onCancel(int code);
    }

    private final SDKSup sdk;
    private RequestListener reqListener;

    public CallSDKCommandBase(SDKSup sdk) {
        this.sdk = sdk;
    }

    public abstract boolean exeSDKFun(int types, SDKBean info);

    public SDKSup getSdk() {
        return sdk;
    }

    public String getSdkName() {
        return sdk.getSdkName();
    }

    public Activity getMainActivity() {
        return sdk.getMainActivity();
    }

    public String getAppid() {
        return sdk.getAppid();
    }

    public String getKey() {
        return sdk.getKey();
    }

    public String getWebServerMd5() {
        return sdk.getWebServerMd5();
    }

    public RequestListener getReqListener() {
        return reqListener;
    }

    public void setReqListener(RequestListener listener) {
        reqListener = listener;
    }
}
