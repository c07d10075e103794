/*
 * Checks pay, command 2, with IapClient's paid flag and owned-purchase list deciding the store's
 * answer. A paid purchase is expected to be delivered to the game server's notify address and then
 * consumed. A purchase left owned is sent at the next login, or before buying the same product
 * again, each time with its own HwPayStatus. The tests also cover cancel, an empty notify address,
 * a server that keeps refusing, and an unreachable server with a retry dialog.
 */
package com.brivelor.huawei;

import static android.os.Looper.getMainLooper;
import static com.brivelor.huawei.example.Example.await;
import static com.brivelor.huawei.example.Example.command;
import static com.brivelor.huawei.example.Example.handBack;
import static com.brivelor.huawei.example.Example.login;
import static com.brivelor.huawei.example.Example.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.brivelor.huawei.example.Example.PrintingListener;
import com.brivelor.huawei.example.GameActivity;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

public class PayTest extends HostTest {

    /**
     * Answers the purchase screen with RESULT_OK and the Intent from IapClient.purchaseScreen;
     * callers still await because delivery goes over HTTP.
     */
    private PrintingListener payThroughScreen(String goodsId, String orderNo, String notifyUrl) throws Exception {
        PrintingListener listener = command(game, 2, pay(goodsId, orderNo, notifyUrl));
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        handBack(game, screen, Activity.RESULT_OK, IapClient.purchaseScreen(screen.intent));
        return listener;
    }

    /** A purchase that went through at the store while the game never heard back: it stays owned. */
    private void leaveOwnedPurchase(String goodsId, String orderNo) throws Exception {
        // With paid set, the purchase screen's answer reports a payment.
        IapClient.setPaid(true);
        command(game, 2, pay(goodsId, orderNo, server.getUrl("/paynotify")));
        // The answer is built but never handed back to the game, so the SDK never sees it and the
        // purchase stays owned and unconsumed.
        IapClient.purchaseScreen(shadowOf(game).getNextStartedActivityForResult().intent);
    }

    @Test
    public void unpaidPurchaseComesBackCancelled() throws Exception {
        String notifyUrl = server.getUrl("/paynotify?game=1");
        PrintingListener listener = command(game, 2, pay("gold_60", "ORD-1", notifyUrl));
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // The request code ends in 4002 but is raised above 10000, so only its last four digits
        // are compared; for example, 14002 passes both checks.
        assertEquals(4002, screen.requestCode % 10000);
        assertTrue(screen.requestCode > 10000);
        handBack(game, screen, Activity.RESULT_CANCELED, IapClient.purchaseScreen(screen.intent));
        assertEquals(Arrays.asList("onCancel(0)"), listener.calls);
        // The pay stores its notify address under notifyurl even when the purchase is cancelled,
        // and nothing is delivered.
        assertEquals(notifyUrl, PreferenceManager.getDefaultSharedPreferences(game).getString("notifyurl", ""));
        assertTrue(server.getDeliveries().isEmpty());
    }

    @Test
    public void paidPurchaseIsDeliveredThenConsumed() throws Exception {
        IapClient.setPaid(true);
        PrintingListener listener = payThroughScreen("gold_60", "ORD-2", server.getUrl("/paynotify"));
        await(() -> !listener.calls.isEmpty());
        assertEquals(Arrays.asList("onSuccess()"), listener.calls);
        List<JSONObject> deliveries = server.getDeliveries();
        assertEquals(1, deliveries.size());
        // This test expects HwPayStatus "0" for a purchase delivered right after payment, unlike
        // "88" at login and "60051" before a repeat purchase below; the empty owned list shows it
        // was consumed.
        assertEquals("0", deliveries.get(0).getString("HwPayStatus"));
        assertEquals("ORD-2", deliveries.get(0).getString("orderCode"));
        assertEquals("gold_60", deliveries.get(0).getString("productId"));
        assertTrue(IapClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void loginSendsLostOrders() throws Exception {
        leaveOwnedPurchase("gold_60", "ORD-3");
        HuaweiIdAuthManager.signIn();
        PrintingListener listener = command(game, 5, login(server));
        // Waits for both the login callback and the consumption, since sending and consuming the
        // lost order may finish after the callback.
        await(() -> listener.calls.size() == 1 && IapClient.getOwnedPurchases().isEmpty());
        // The lost order is delivered with HwPayStatus "88" and its own order code, and the login
        // still reports exactly one onSuccess.
        assertEquals("88", server.getDeliveries().get(0).getString("HwPayStatus"));
        assertEquals("ORD-3", server.getDeliveries().get(0).getString("orderCode"));
        assertTrue(IapClient.getOwnedPurchases().isEmpty());
        assertEquals(1, listener.calls.size());
        assertTrue(listener.calls.get(0).startsWith("onSuccess(account="));
    }

    @Test
    public void emptyNotifyAddressFails() {
        // An empty notify address fails at once with a toast, onFailed(0) and no purchase screen,
        // so no await is needed.
        PrintingListener listener = command(game, 2, pay("gold_60", "ORD-4", ""));
        assertEquals("回调地址异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onFailed(0)"), listener.calls);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void refusedPurchaseIsAskedAgainEveryTwentySeconds() throws Exception {
        IapClient.setPaid(true);
        GameServer otherKey = new GameServer("another key");
        try {
            PrintingListener listener = payThroughScreen("gold_60", "ORD-5", otherKey.getUrl("/paynotify"));
            long start = SystemClock.uptimeMillis();
            // Each round moves the main looper's clock on by one second, up to 3000 simulated
            // seconds, while the real sleep lets HTTP threads answer between rounds.
            for (int i = 0; i < 3000 && listener.calls.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(Arrays.asList("onFailed(0)"), listener.calls);
            // At least 40 simulated seconds must pass before the failure, that is two 20-second
            // waits between the refused sends at 0, 20 and 40 seconds.
            assertTrue(SystemClock.uptimeMillis() - start >= 40000);
            // A refused purchase must not be consumed.
            assertEquals("not consumed", 1, IapClient.getOwnedPurchases().size());
        } finally {
            otherKey.stop();
        }
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        IapClient.setPaid(true);
        GameServer gone = new GameServer(GameActivity.WEB_SERVER_MD5);
        gone.stop();
        payThroughScreen("gold_60", "ORD-6", gone.getUrl("/paynotify"));
        // The failed query shows a dialog whose positive button sends the order again; with the
        // server still gone, a new dialog replaces it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单查询失败", shadowOf(failed).getTitle().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        assertNotSame("sent again, failed again", failed, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ownedProductIsSentBeforeBuyingAgain() throws Exception {
        leaveOwnedPurchase("gold_60", "ORD-7");
        PrintingListener listener = command(game, 2, pay("gold_60", "ORD-8", server.getUrl("/paynotify")));
        // Because an unconsumed purchase of the same product is owned, no purchase screen opens;
        // the old order ORD-7 is delivered with HwPayStatus "60051" and then consumed.
        assertNull("no purchase screen", shadowOf(game).getNextStartedActivityForResult());
        await(() -> !listener.calls.isEmpty());
        assertEquals(Arrays.asList("onSuccess()"), listener.calls);
        assertEquals("60051", server.getDeliveries().get(0).getString("HwPayStatus"));
        assertEquals("ORD-7", server.getDeliveries().get(0).getString("orderCode"));
        assertTrue(IapClient.getOwnedPurchases().isEmpty());
    }
}
