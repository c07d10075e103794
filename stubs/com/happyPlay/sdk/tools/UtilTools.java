// Stand-in for the game's SDK framework (com.happyPlay.sdk), which can't be had here.
// Keeps the player's verify and adult codes and the channel code, and posts JSON over HTTP off the
// main thread, answering on the main thread: success(body) on HTTP 200, else failed(code), with
// -1 where no answer came.
package com.happyPlay.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.happyPlay.custom.dialog.CustomProgressDialog;
import com.happyPlay.sdk.SDKManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UtilTools {
    public interface HttpResponseCallback {
        void success(byte[] resultBytes);

        void failed(int errorCode);
    }

    private static int userVerifyCode = 0;
    private static int userAdultCode = 0;
    private static String channelCode = "";

    public static int getUserVerifyCode() {
        return userVerifyCode;
    }

    public static void setUserVerifyCode(int code) {
        userVerifyCode = code;
    }

    public static int getUserAdultCode() {
        return userAdultCode;
    }

    public static void setUserAdultCode(int code) {
        userAdultCode = code;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static void setChannelCode(String code) {
        channelCode = code;
    }

    /** The device's id: Android's id for this app and user. */
    public static String getIMEI() {
        return Settings.Secure.getString(SDKManager.getInstance().getMainActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** Posts with a progress dialog showing the message until the answer comes. */
    public static void sendHttpRequestPost(Activity activity, String url, String body, String message,
                                           final HttpResponseCallback callback) {
        CustomProgressDialog.showLoading(activity, message, false);
        post(url, body, new HttpResponseCallback() {
            @Override
            public void success(byte[] resultBytes) {
                CustomProgressDialog.stopLoading();
                callback.success(resultBytes);
            }

            @Override
            public void failed(int errorCode) {
                CustomProgressDialog.stopLoading();
                callback.failed(errorCode);
            }
        });
    }

    /** Posts in the background, with no dialog. */
    public static void sendHttpRequestPostBack(Activity activity, String url, String body,
                                               HttpResponseCallback callback) {
        post(url, body, callback);
    }

    private static void post(final String url, final String body, final HttpResponseCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                byte[] answer = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            answer = in.readAllBytes();
                        }
                    }
                } catch (IOException e) {
                    code = -1;
                }
                final int resultCode = code;
                final byte[] resultBytes = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultBytes != null) {
                            callback.success(resultBytes);
                        } else {
                            callback.failed(resultCode);
                        }
                    }
                });
            }
        }).start();
    }
}
