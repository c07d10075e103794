/*
 * Checks login, command 5, against a running GameServer. It covers login through the sign-in
 * screen and silent login for an id already signed in. It checks the verify and adult codes set
 * from the adult state. It also covers failures for bad sign-in results, a refusing server, an
 * unreachable server and a missing login address. Tests either answer the sign-in screen with
 * handBack or sign in first with HuaweiIdAuthManager.signIn(), and they await because the reply
 * comes over HTTP.
 */
package com.brivelor.huawei;

import static android.os.Looper.getMainLooper;
import static com.brivelor.huawei.example.Example.await;
import static com.brivelor.huawei.example.Example.command;
import static com.brivelor.huawei.example.Example.handBack;
import static com.brivelor.huawei.example.Example.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivelor.huawei.example.Example.PrintingListener;
import com.brivelor.huawei.example.GameActivity;
import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.tools.UtilTools;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

public class LoginTest extends HostTest {

    /**
     * Meant for an id that is already signed in; if a sign-in screen opened instead, await would
     * time out after about ten seconds with no callback.
     */
    private PrintingListener loginAndWait(SDKBean info) throws InterruptedException {
        PrintingListener listener = command(game, 5, info);
        await(() -> !listener.calls.isEmpty());
        return listener;
    }

    @Test
    public void freshStartLogsInThroughTheSignInScreen() throws Exception {
        PrintingListener listener = command(game, 5, login(server));
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // 4001 is the request code the test expects for the sign-in screen, and handBack uses the
        // same intent to route the result.
        assertEquals(4001, screen.requestCode);
        assertEquals(HuaweiIdAuthManager.SIGN_IN_ACTION, screen.intent.getAction());

        handBack(game, screen, Activity.RESULT_OK, HuaweiIdAuthManager.signIn());
        await(() -> !listener.calls.isEmpty());
        assertEquals(1, listener.calls.size());
        // The game server's raw reply comes back in the loginData param; the password must equal
        // the one the server sent, and the account name is "hw" followed by the signed-in id.
        JSONObject reply = new JSONObject(listener.bean.getParam().get("loginData"));
        assertEquals(1, reply.getInt("code"));
        assertEquals("hw" + HuaweiIdAuthManager.getSignedInId(), listener.bean.getUserName());
        assertEquals(reply.getString("pwd"), listener.bean.getUserPw());
        assertEquals("true", listener.bean.getParam().get("isNewUser"));
    }

    @Test
    public void signedInIdLogsInSilently() throws Exception {
        HuaweiIdAuthManager.signIn();
        // The first login of an id is reported as new; the second opens no screen and must report
        // isNewUser false, so the server remembers the id between calls.
        assertEquals("true", loginAndWait(login(server)).bean.getParam().get("isNewUser"));
        PrintingListener again = loginAndWait(login(server));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("hw" + HuaweiIdAuthManager.getSignedInId(), again.bean.getUserName());
        assertEquals("false", again.bean.getParam().get("isNewUser"));
    }

    @Test
    public void loginSetsTheAdultCodes() throws Exception {
        HuaweiIdAuthManager.signIn();
        // Each row holds adult state, expected verify code and expected adult code: state -1 gives
        // verify -1 and adult 0, state 0 gives 1 and -1, and state 1 gives 1 and 1.
        int[][] stateVerifyAdult = {{-1, -1, 0}, {0, 1, -1}, {1, 1, 1}};
        for (int[] expected : stateVerifyAdult) {
            // Both codes are zeroed first so that a value left by the previous row cannot pass the
            // check.
            UtilTools.setUserVerifyCode(0);
            UtilTools.setUserAdultCode(0);
            HuaweiGame.setAdultState(expected[0]);
            loginAndWait(login(server));
            assertEquals("verify for state " + expected[0], expected[1], UtilTools.getUserVerifyCode());
            assertEquals("adult for state " + expected[0], expected[2], UtilTools.getUserAdultCode());
        }
    }

    @Test
    public void badSignInResultsFail() {
        // The cases are a missing result, an Intent with no extras, and one whose sign-in result
        // JSON carries only statusCode 2012; each must fail with code 0.
        List<Intent> results = Arrays.asList(null, new Intent(),
                new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", "{\"status\":{\"statusCode\":2012}}"));
        for (Intent result : results) {
            PrintingListener listener = command(game, 5, login(server));
            // No await: the failure is expected right after the idle in handBack, without any
            // server call.
            handBack(game, shadowOf(game).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, result);
            assertEquals("for " + result, Arrays.asList("onFailed(0)"), listener.calls);
        }
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        HuaweiIdAuthManager.signIn();
        // A server with a different key: its answer is refused, and the server's message is shown
        // as a toast.
        GameServer otherKey = new GameServer("another key");
        try {
            assertEquals(Arrays.asList("onFailed(0)"), loginAndWait(login(otherKey)).calls);
            assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        } finally {
            otherKey.stop();
        }
    }

    @Test
    public void unreachableServerFailsWithTheErrorCode() throws Exception {
        HuaweiIdAuthManager.signIn();
        // Stopped before use so that the request cannot connect; the test expects onFailed(-1)
        // here, not 0.
        GameServer gone = new GameServer(GameActivity.WEB_SERVER_MD5);
        gone.stop();
        assertEquals(Arrays.asList("onFailed(-1)"), loginAndWait(login(gone)).calls);
    }

    @Test
    public void missingLoginAddressFails() throws Exception {
        HuaweiIdAuthManager.signIn();
        PrintingListener listener = command(game, 5, new SDKBean());
        // The toast appears at once, but the failure callback comes later, hence the short sleep
        // and idle before checking it.
        assertEquals("未配置服务器请求地址！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onFailed(0)"), listener.calls);
    }
}
