/*
 * Checks what building the GameActivity sets up and how the game ends. The HMS client must be
 * connected and the float window shown, with one update check, and an update dialog only when
 * AppUpdateClient has an update. Exit asks in a confirm dialog, while ending play through
 * JosAppsClient finishes with no dialog. It also checks that the float window follows pause and
 * resume and that switching account only shows a toast.
 */
package com.brivelor.huawei;

import static android.os.Looper.getMainLooper;
import static com.brivelor.huawei.example.Example.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brivelor.huawei.example.GameActivity;
import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.bean.SDKBean;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends HostTest {

    @Test
    public void startSetsUpHuaweiServices() {
        assertTrue(game.isSdkReady());
        assertTrue(HuaweiSDK.getHuaweiApiClient().isConnected());
        assertTrue(BuoyClient.isFloatWindowShown());
        assertNull("no update, no dialog", ShadowAlertDialog.getLatestAlertDialog());
        // Counted under the SDKManager log tag: with no update set, the check logs one failure, so
        // a count of 1 shows it ran exactly once across create, start and resume.
        long updateChecks = ShadowLog.getLogsForTag("SDKManager").stream()
                .filter(log -> log.msg.equals("checkupdate failed")).count();
        assertEquals("checked once: init marked the SDK initialised, so resume did not init again",
                1, updateChecks);
        // With HuaweiSDK's exit listener set at start-up, requestExit shows a dialog instead of
        // finishing.
        SDKManager.getInstance().requestExit();
        assertFalse("the exit listener asks first", game.isFinishing());
    }

    @Test
    public void updatePromptShowsOnlyWithAnUpdate() {
        AppUpdateClient.setUpdate(new ApkUpgradeInfo("2.0.1"));
        // A second activity is built after the update is set, because the set-up activity already
        // ran its start-up with no update.
        Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 2.0.1", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void exitAsksFirst() {
        SDKManager.getInstance().requestExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要离开吗？", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog; the positive one, on the second request,
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        SDKManager.getInstance().requestExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void antiAddictionEndsTheGameWithoutDialog() {
        // Ending play finishes the game at once, with no exit dialog.
        JosAppsClient.endPlay();
        assertTrue(game.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void floatWindowFollowsTheLifecycle() {
        // The forwarded pause hides the float window, and the forwarded resume shows it again.
        controller.pause();
        assertFalse(BuoyClient.isFloatWindowShown());
        controller.resume();
        assertTrue(BuoyClient.isFloatWindowShown());
    }

    @Test
    public void switchAccountSendsThePlayerToTheGameCentre() {
        command(game, 7, new SDKBean());
        assertEquals("请前往游戏中心切换账号！", ShadowToast.getTextOfLatestToast());
    }
}
