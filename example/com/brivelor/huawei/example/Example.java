/*
 * Drives the example host game end to end under Robolectric, either as a JUnit test or from main,
 * and lends its helpers to LoginTest and PayTest. Each step runs a numbered SDK command on the
 * GameActivity's HuaweiSDK through command, which idles the main looper so work the SDK posted
 * runs before the next step. Steps whose answer comes over HTTP also need await. Screens the SDK
 * opens for a result are taken from the activity's shadow and answered with handBack. The
 * GameServer and the notifyurl preference are set before the activity is built, and the server is
 * stopped even on failure.
 */
package com.brivelor.huawei.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.bean.SDKPayBean;
import com.happyPlay.sdk.bean.SDKRequestBean;
import com.happyPlay.sdk.callCommand.CallSDKCommandBase;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.brivelor.huawei.HuaweiSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Starts the host game activity under Robolectric and sets it going through the real classes:
 * start-up, switch account, login through the sign-in screen, a pay that the unpaid billing
 * stand-in cancels, then exit. Prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Runs the test through JUnitCore so the example can start as a plain program, prints each
     * failure's stack trace, and exits with 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The game's request listener: prints each callback and keeps it. */
    public static class PrintingListener implements CallSDKCommandBase.RequestListener {
        /**
         * Callbacks in the order they arrived; tests wait until this is non-empty and compare it
         * whole, so an unexpected second callback shows up as an extra entry.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * Stays null until onSuccess(SDKRequestBean) runs and then holds the last bean given,
         * which tests read for the user name, password and login params.
         */
        public SDKRequestBean bean;

        @Override
        public void onSuccess() {
            called("onSuccess()");
        }

        @Override
        public void onSuccess(SDKRequestBean bean) {
            this.bean = bean;
            called("onSuccess(account=" + bean.getUserName() + ", pwd=" + bean.getUserPw() + ", param=" + bean.getParam() + ")");
        }

        @Override
        public void onFailed(int code) {
            called("onFailed(" + code + ")");
        }

        @Override
        public void onCancel(int code) {
            called("onCancel(" + code + ")");
        }

        /**
         * Both prints and records, so a run of main shows each callback and a test can assert on
         * calls.
         */
        private void called(String call) {
            System.out.println("  listener: " + call);
            calls.add(call);
        }
    }

    /** Runs a command of the SDK as the game does, with a listener that prints its callbacks. */
    public static PrintingListener command(GameActivity game, int type, SDKBean info) {
        // A fresh call command for every request, made by the SDK that the game set up in
        // onCreate.
        CallSDKCommandBase command = game.getSdk().createCallCommand();
        PrintingListener listener = new PrintingListener();
        // The listener is set before exeSDKFun so that callbacks raised during the call itself,
        // such as an immediate onFailed for a missing address, are caught.
        command.setReqListener(listener);
        command.exeSDKFun(type, info);
        // Runs what the SDK posted to the main thread; answers that need HTTP or another screen
        // have not come yet, so the returned listener may still be empty.
        shadowOf(getMainLooper()).idle();
        return listener;
    }

    /** Runs the game's main thread until done holds (HTTP answers come back on it), ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds: the sleep gives background HTTP threads
        // time, and the idle runs what they posted back. On time-out it returns quietly and leaves
        // the caller's assertions to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Hands the result of the screen that the SDK started back to the game, as Android does. */
    public static void handBack(GameActivity game, ShadowActivity.IntentForResult screen, int resultCode, Intent result) {
        // receiveResult matches the screen's intent to the request code it was started with and
        // calls the game's onActivityResult, which GameActivity passes to the SDK; the idle then
        // runs the SDK's reply.
        shadowOf(game).receiveResult(screen.intent, resultCode, result);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The login command reads the game server's address from the loginUrlPath param; LoginTest
     * expects a bean without it to fail with onFailed(0) and a toast.
     */
    public static SDKBean login(GameServer server) {
        SDKBean login = new SDKBean();
        login.getParam().put("loginUrlPath", server.getUrl("/login"));
        return login;
    }

    /**
     * A pay request for one product and order, with the notify address in the channel info's
     * exURL1; PayTest expects an empty address to fail before any purchase screen opens.
     */
    public static SDKPayBean pay(String goodsId, String orderNo, String notifyUrl) {
        SDKPayBean pay = new SDKPayBean();
        pay.setGoodsID(goodsId);
        pay.setOrderno(orderNo);
        pay.getChannelInfo().setExURL1(notifyUrl);
        return pay;
    }

    @Test
    public void run() throws Exception {
        // Built with the game's own web-server MD5 key so its answers are accepted; LoginTest
        // shows that a server with another key is refused.
        GameServer server = new GameServer(GameActivity.WEB_SERVER_MD5);
        try {
            // Writes the server's notify address under notifyurl, the key a pay also writes its
            // notify address to (PayTest checks this), before the activity starts.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("notifyurl", server.getUrl("/paynotify")).commit();
            // setup() runs onCreate, onStart and onResume, so initSDK and the start-up hooks have
            // run before anything is printed.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            System.out.println("start: initSDK=" + game.isSdkReady()
                    + ", HMS connected=" + HuaweiSDK.getHuaweiApiClient().isConnected()
                    + ", float window shown=" + BuoyClient.isFloatWindowShown());

            System.out.println("switch account (7):");
            // Command 7 answers with a toast, not a listener callback, so the toast text is
            // printed.
            command(game, 7, new SDKBean());
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());

            System.out.println("login (5):");
            PrintingListener login = command(game, 5, login(server));
            // The login has opened the sign-in screen for a result; its request code is printed,
            // and the Intent from HuaweiIdAuthManager.signIn() is then handed back as RESULT_OK.
            ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
            System.out.println("  sign-in screen started, request " + signIn.requestCode);
            handBack(game, signIn, Activity.RESULT_OK, HuaweiIdAuthManager.signIn());
            // The login reply comes from the game server over HTTP, so this waits for the first
            // callback.
            await(() -> !login.calls.isEmpty());

            System.out.println("pay (2):");
            // The order number takes the current time so that each run sends a distinct order.
            PrintingListener pay = command(game, 2, pay("gold_60", "ORD" + System.currentTimeMillis(), server.getUrl("/paynotify")));
            ShadowActivity.IntentForResult purchase = shadowOf(game).getNextStartedActivityForResult();
            System.out.println("  purchase screen started, request " + purchase.requestCode);
            // Handed back as cancelled; PayTest expects onCancel(0) right after the idle in
            // handBack, so no await follows.
            handBack(game, purchase, Activity.RESULT_CANCELED, IapClient.purchaseScreen(purchase.intent));

            System.out.println("exit:");
            // With HuaweiSDK's exit listener in place this shows a confirm dialog rather than
            // finishing; the positive button then finishes the game.
            SDKManager.getInstance().requestExit();
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("  dialog: " + shadowOf(exit).getTitle());
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            System.out.println("  game finishing=" + game.isFinishing());
        } finally {
            server.stop();
        }
    }
}
