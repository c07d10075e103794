/*
 * A host activity that registers itself with SDKManager, configures and initialises a HuaweiSDK in
 * onCreate, and forwards each lifecycle callback and activity result to the matching activityOn
 * hook after calling super. The SDK gets its main activity from SDKManager, so setMainActivity
 * runs before the SDK is made. The app id, key and MD5 key are set before initSDK.
 */
package com.brivelor.huawei.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivelor.huawei.HuaweiSDK;
import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.tools.UtilTools;

/**
 * The host's part: a game activity that hands itself to SDKManager, sets up HuaweiSDK with the
 * game's config and forwards its lifecycle and activity results to it.
 */
public class GameActivity extends Activity {
    public static final String APP_ID = "104452013";
    public static final String CP_ID = "890086000102017923";
    /**
     * Shared with the game server: tests build GameServer with this same value, and a server built
     * with another key has its answers refused.
     */
    public static final String WEB_SERVER_MD5 = "a6f1c0d2e9b84b7f";

    private HuaweiSDK sdk;
    private boolean sdkReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKManager.getInstance().setMainActivity(this);
        UtilTools.setChannelCode(HuaweiSDK.SDK_NAME);
        sdk = new HuaweiSDK();
        sdk.setAppid(APP_ID);
        sdk.setKey(CP_ID);
        sdk.setWebServerMd5(WEB_SERVER_MD5);
        // Kept so the host and the tests can check start-up; StartTest expects this init to mark
        // the SDK ready, so the resume hook does not init again.
        sdkReady = sdk.initSDK();
        sdk.activityOnCreate();
    }

    public HuaweiSDK getSdk() {
        return sdk;
    }

    public boolean isSdkReady() {
        return sdkReady;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.activityOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.activityOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.activityOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.activityOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.activityOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.activityOnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.activityOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the path by which sign-in and purchase screen results reach the SDK; the tests
        // see request codes 4001 and 4002 for them.
        sdk.activityOnActivityResult(requestCode, resultCode, data);
    }
}
