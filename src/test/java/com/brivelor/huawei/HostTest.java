/*
 * Shared set-up for the host tests. Before each test it resets the static state of the HMS classes
 * the tests control, starts a GameServer, points the notifyurl preference at it and builds the
 * GameActivity. Afterwards it stops the server. The controller is kept so subclasses can drive
 * later lifecycle steps.
 */
package com.brivelor.huawei;

import android.preference.PreferenceManager;

import com.brivelor.huawei.example.GameActivity;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import gameserver.GameServer;

/** Each test starts the example's host game on a fresh device, with the game server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected GameServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startGame() throws IOException {
        // These classes keep static state that tests change, so each test starts signed out, with
        // no purchases, adult state -1 and no pending update.
        HuaweiIdAuthManager.signOut();
        IapClient.reset();
        HuaweiGame.setAdultState(-1);
        AppUpdateClient.setUpdate(null);
        server = new GameServer(GameActivity.WEB_SERVER_MD5);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("notifyurl", server.getUrl("/paynotify")).commit();
        // setup() takes the activity through create, start and resume, so the SDK is initialised
        // before any test body runs.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
