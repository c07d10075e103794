// Stand-in for the game's SDK framework (com.happyPlay.sdk), which can't be had here.
// The base of channel SDKs: the host configures the appid, key and web-server MD5 key and
// forwards its activity's lifecycle to the activityOn... hooks.
package com.happyPlay.sdk;

import android.app.Activity;
import android.content.Intent;

import com.happyPlay.sdk.callCommand.CallSDKCommandBase;

public abstract class SDKSup {
    private String sdkName;
    private String appid;
    private String key;
    private String webServerMd5;

    public abstract CallSDKCommandBase createCallCommand();

    public abstract boolean initSDK();

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public Activity getMainActivity() {
        return SDKManager.getInstance().getMainActivity();
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getWebServerMd5() {
        return webServerMd5;
    }

    public void setWebServerMd5(String webServerMd5) {
        this.webServerMd5 = webServerMd5;
    }

    public void activityOnCreate() {
    }

    public void activityOnStart() {
    }

    public void activityOnRestart() {
    }

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnStop() {
    }

    public void activityOnDestroy() {
    }

    public void activityOnNewIntent(Intent intent) {
    }

    public void activityOnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
