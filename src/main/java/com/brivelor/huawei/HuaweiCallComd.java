/*
 * Drives the game's sign-in and in-app purchase flow through the HMS account, games and IAP
 * clients, and reports each outcome to the request listener from the SDK base class. Login starts
 * with a silent sign-in and falls back to the interactive sign-in screen. It then reads the
 * current player's signed fields and posts them to the game server, which returns an account and
 * password. A purchase fetches the product config, opens the payment screen and posts the purchase
 * data to a notify URL until the server accepts it, then consumes it. Unfinished purchases found
 * at login go through the same server path, tagged with QUERY_CODE so they never trigger a
 * listener callback.
 */
package com.brivelor.huawei;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.happyPlay.custom.dialog.CustomProgressDialog;
import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.bean.SDKPayBean;
import com.happyPlay.sdk.bean.SDKRequestBean;
import com.happyPlay.sdk.callCommand.CallSDKCommandBase;
import com.happyPlay.sdk.tools.Rsa;
import com.happyPlay.sdk.tools.UtilTools;
import com.hifun.logan.LoganManager;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.brivelor.huawei.common.IapApiCallback;
import com.brivelor.huawei.common.IapRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One command object carries all login and payment state. Several HMS callbacks hold it, and its
 * own methods re-enter it: the sign-in result, the payment result and the delayed retries of the
 * server check.
 */
public class HuaweiCallComd extends CallSDKCommandBase {

    /**
     * Static, so the count keeps rising across instances for the whole process. buy() uses it to
     * build a distinct request code and registration key for each payment screen it opens.
     */
    private static int payNum = 0;                              //支付编号

    /**
     * Static and shared by every instance. It is loaded at login from preferences or a fixed
     * default, replaced by each payment's channel URL, and read by consumePurchase() for both live
     * payments and the unfinished-purchase check at login.
     */
    private static String notifyUrl = "";                       //充值回调地址

    /**
     * Set only by the login command. An empty or null value makes doGetAuth() fail before any
     * request is sent.
     */
    private String login_url = "";                              //登陆通信地址

    /**
     * Guards doGetAuth() against a second overlapping server login. It is cleared on every exit
     * path of that request: missing URL, HTTP success and HTTP failure.
     */
    private boolean isLogin = false;                            //是否正在登陆标志

    /**
     * Counts consecutive rejected or unreadable server replies in sendToServer(). It is one
     * counter per instance, so retries for several purchases from a single query add to the same
     * count.
     */
    private int checkTime = 0;                                  //检验订单次数

    /**
     * Replaced by the product list from the most recent queryProducts() call. buy() searches it
     * for the requested product.
     */
    private List<ProductInfo> consumableProducts = new ArrayList<>();                       //商品配置信息列表

    public HuaweiCallComd(SDKSup sdk) {
        super(sdk);
    }

    private HuaweiSDK getSDKHuawei() {
        return (HuaweiSDK) getSdk();
    }

    @Override
    public boolean exeSDKFun(int types, SDKBean info) {
        switch (types) {
            case 5://登录
                login_url = info.getParam().get("loginUrlPath");
                // The notify URL must be loaded before queryIsReady(). The unfinished-purchase
                // check it starts sends purchases to that URL, and consumePurchase() drops them if
                // it is empty.
                loadNotifyUrl();
                //初始化能力查询操作
                queryIsReady();
                // Starts at the same time as the IAP readiness check. Both run asynchronously, and
                // neither waits for the other.
                doLogin();
                break;
            case 2://支付
                // The cast assumes that a type 2 command always carries an SDKPayBean. Any other
                // SDKBean fails here with a ClassCastException.
                onPay((SDKPayBean) info);
                break;
            // Accepted and ignored. It still returns true like the other cases.
            case 6:
                break;
            case 7://切换账号
                // Account switching is not performed here. The user only sees a long toast.
                Toast.makeText(getMainActivity(), "请前往游戏中心切换账号！", Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    //进行登录，先尝试自动登录，如果失败，则尝试手动登录
    private void doLogin() {
        // The loading dialog shown here stays up until getCurrentPlayer() or handleSignInResult()
        // stops it on one of their exit paths.
        LoganManager.logan("sdkName:" + getSdkName() + "___type:发起sdk登录", 1);
        CustomProgressDialog.showLoading(getMainActivity(), "正在登录中，请稍后！", false);
        getSDKHuawei().showFloatWindowNewWay();
        // Built from the games default auth params. The same construction is repeated in
        // doLoginHuawei(), so both sign-in paths ask for the same scopes.
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(getMainActivity(), authParams);
        // Silent sign-in needs no UI. On success the player is read straight away, and the
        // interactive screen is opened only after a failure.
        Task<AuthHuaweiId> authHuaweiIdTask = service.silentSignIn();
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                Log.e("SDKManager", "signIn success");
                LoganManager.logan("sdkName:" + getSdkName() + "___type:调起自动登陆成功", 1);
                getCurrentPlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only an ApiException leads to the interactive sign-in. Any other exception type
                // ends the attempt here with no listener callback.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    Log.e("SDKManager", "signIn failed:" + apiException.getStatusCode());
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:调起自动登陆失败，重新拉起登陆界面", 1);
                    doLoginHuawei();
                }
            }
        });
    }

    /**
     * Opens the interactive HMS sign-in screen. Its activity result comes back to
     * handleSignInResult(), which continues with getCurrentPlayer() on success.
     */
    private void doLoginHuawei() {
        // Registers this command under the key "login" before the activity starts, so a handler
        // exists by the time the result arrives.
        getSDKHuawei().regCallCommd("login", this);
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(getMainActivity(), authParams);
        Intent intent = service.getSignInIntent();
        // Request code 4001 is also passed by buy() when IAP reports a not-logged-in state. Both
        // flows therefore return under the same code.
        getMainActivity().startActivityForResult(intent, 4001);
    }

    // 处理登录界面返回的结果
    public void handleSignInResult(Intent data) {
        // Each failure branch here stops the loading dialog and reports onFailed(0). Without that,
        // the spinner from doLogin() would stay on screen.
        if (null == data) {
            CustomProgressDialog.stopLoading();
            Log.e("SDKManager", "signIn inetnt is null");
            LoganManager.logan("sdkName:" + getSdkName() + "___type:获取登录Activity Result返回数据异常！", 1);
            getReqListener().onFailed(0);
            return;
        }
        LoganManager.logan("sdkName:" + getSdkName() + "___type:成功获取登录Activity Result返回！", 1);
        // The sign-in activity returns its result as a JSON string under this extra. An empty or
        // missing value is treated as a failed sign-in.
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            CustomProgressDialog.stopLoading();
            LoganManager.logan("sdkName:" + getSdkName() + "___type:登录校验失败，signIn result is empty", 1);
            Log.e("SDKManager", "signIn result is empty");
            getReqListener().onFailed(0);
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            // Status code 0 is the only value accepted as success. Any other code shows a retry
            // toast and reports failure.
            if (0 == signInResult.getStatus().getStatusCode()) {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:登录校验成功，开始获取玩家数据", 1);
                getCurrentPlayer();
            } else {
                CustomProgressDialog.stopLoading();
                LoganManager.logan("sdkName:" + getSdkName() + "___type:登录校验失败，code：" + signInResult.getStatus().getStatusCode(), 1);
                Log.e("SDKManager", "Sign in failed: " + signInResult.getStatus().getStatusCode());
                Toast.makeText(getMainActivity(), "登录失败，请重试！", Toast.LENGTH_LONG).show();
                getReqListener().onFailed(0);
            }
        } catch (JSONException e) {
            CustomProgressDialog.stopLoading();
            LoganManager.logan("sdkName:" + getSdkName() + "___type:登录校验失败，数据解析异常", 1);
            Log.e("SDKManager", "Failed to convert json from signInResult.");
            Toast.makeText(getMainActivity(), "登录失败，请重试！", Toast.LENGTH_LONG).show();
            getReqListener().onFailed(0);
        }
    }

    //获取当前玩家信息
    public void getCurrentPlayer() {
        // Both sign-in paths end here. The player's signTs, id, level and signature are what
        // doGetAuth() forwards to the game server.
        Task<Player> getPlayerTask = Games.getPlayersClient(getMainActivity()).getCurrentPlayer();
        getPlayerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String player_signTs = player.getSignTs();
                String playerId = player.getPlayerId();
                String playerLevel = player.getLevel() + "";
                String playerSign = player.getPlayerSign();
                Log.e("SDKManager", "ts_____" + player_signTs);
                Log.e("SDKManager", "playerId_____" + playerId);
                Log.e("SDKManager", "playerLevel_____" + playerLevel);
                Log.e("SDKManager", "playerSSign_____" + playerSign);
                // The dialog is stopped before branching, so the server request that follows runs
                // without this spinner. UtilTools shows its own progress text.
                CustomProgressDialog.stopLoading();
                // A null signTs is treated as an invalid session. The player is then not sent to
                // the server, and the login reports failure.
                if (player.getSignTs() != null) {
                    //获取登陆参数
                    doGetAuth(player_signTs, playerId, playerLevel, playerSign);
                    // Runs right after the server request is queued and does not wait for it. The
                    // adult check and the login reply can finish in either order.
                    checkUserIsAdault();
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:获取用户数据失败，ts校验异常", 1);
                    showLogin("登录失败，请重新登录！");
                    getReqListener().onFailed(0);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    Log.e("SDKManager", "getPlayerInfo failed, status: " + apiException.getStatusCode());
                }
                LoganManager.logan("sdkName:" + getSdkName() + "___type:获取用户数据失败，需要重新登录", 1);
                CustomProgressDialog.stopLoading();
                showLogin("登录失败，请重新登录！");
                getReqListener().onFailed(0);
            }
        });
    }

    //校验用户是否是成年人
    private void checkUserIsAdault() {
        final HuaweiApiClient client = HuaweiSDK.getHuaweiApiClient();
        // The certification query runs only on an already connected client. A client that exists
        // but is not connected is only told to connect, and no result is recorded on this pass.
        if (client != null && client.isConnected()) {
            HuaweiGame.HuaweiGameApi.getPlayerCertificationInfo(client).setResultCallback(new ResultCallback<PlayerCertificationInfo>() {
                @Override
                public void onResult(PlayerCertificationInfo info) {
                    if (info == null) {
                        return;
                    }
                    Status status = info.getStatus();
                    if (status == null) {
                        return;
                    }

                    int rstCode = status.getStatusCode();
                    // The status is mapped onto UtilTools flags. For example, hasAdault 0 sets
                    // verify 1 and adult -1; 1 sets verify 1 and adult 1; -1 sets only verify -1
                    // and leaves the adult flag as it was.
                    int hasAdault = info.hasAdault();                           //认证情况，-1 未知；0 未成年；1已成年
                    Log.e("SDKManager", "rstCode____" + rstCode);
                    Log.e("SDKManager", "hasAdult____" + hasAdault);
                    // A non-zero status code leaves both flags unchanged.
                    if (rstCode == 0) {
                        if (hasAdault == -1) {
                            UtilTools.setUserVerifyCode(-1);
                        } else if (hasAdault == 0) {
                            UtilTools.setUserVerifyCode(1);
                            UtilTools.setUserAdultCode(-1);
                        } else if (hasAdault == 1) {
                            UtilTools.setUserVerifyCode(1);
                            UtilTools.setUserAdultCode(1);
                        }
                    }
                }
            });
        } else if (client != null) {
            // A null client gets neither the query nor a connect.
            client.connect(SDKManager.getInstance().getMainActivity());
        }
    }

    //推送登录服务器获取登陆信息
    private void doGetAuth(String ts, String playerId, String playerLevel, String playerSSign) {
        //防止重复登录
        if (!isLogin) {
            // The flag is set before the URL check, so that early return has to clear it again.
            // Otherwise every later login would hit the duplicate branch.
            isLogin = true;
            LoganManager.logan("sdkName:" + getSdkName() + "___type:获取华为登陆参数成功，发起网站通信", 1);
            final String url = login_url;
            // An empty URL fails at once with onFailed(0). No request is sent.
            if (url == null || url.equals("")) {
                Toast.makeText(getMainActivity(), "未配置服务器请求地址！", Toast.LENGTH_LONG).show();
                LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆请求地址配置错误", 1);
                isLogin = false;
                getReqListener().onFailed(0);
                return;
            }
            // The pairs are kept in insertion order and then copied one by one into a JSON object.
            // The body is sent as JSON, not as form fields.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appId", getAppid()));
            params.add(new BasicNameValuePair("cpId", getKey()));
            // 用户信息
            params.add(new BasicNameValuePair("ts", ts));
            params.add(new BasicNameValuePair("playerId", playerId));
            params.add(new BasicNameValuePair("playerLevel", playerLevel));
            params.add(new BasicNameValuePair("playerSSign", playerSSign));
            // MD5签名
            String Timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
            params.add(new BasicNameValuePair("Timestamp", Timestamp));
            params.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));
            params.add(new BasicNameValuePair("Idfa", UtilTools.getIMEI()));
            // The signature covers only the timestamp plus getWebServerMd5(). For example, at
            // 12345678 ms the timestamp is "12345" and the hashed text is "Timestamp=12345"
            // followed by that value, so player fields are not part of ClientSign.
            String str = "Timestamp=" + Timestamp + getWebServerMd5();
            String checkMD5 = Rsa.getMD5(str);
            JSONObject jsonObject = new JSONObject();
            // A JSONException here is only printed. The request still goes out with whatever pairs
            // were added before the failure.
            try {
                for (NameValuePair pair : params) {
                    jsonObject.put(pair.getName(), pair.getValue());
                }
                jsonObject.put("ClientSign", checkMD5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String entity_ = jsonObject.toString();

            Log.d("SDKManager", "doauth URL is:" + url);
            Log.d("SDKManager", "entity_ is:" + entity_);

            // The request runs asynchronously. Either success or failed later clears isLogin and
            // reports to the listener exactly once.
            UtilTools.sendHttpRequestPost(getMainActivity(), url, entity_, "请求服务器，获取鉴权中..", new UtilTools.HttpResponseCallback() {
                @Override
                public void success(byte[] resultBytes) {
                    // Cleared before the reply is parsed, so a malformed reply still lets the user
                    // retry the login.
                    isLogin = false;
                    final String reqData = new String(resultBytes);
                    // 返回数据含账号密码，不写入日志
                    Log.d("SDKManager", "reqData received");
                    try {
                        JSONObject jsonObject = new JSONObject(reqData);
                        // Code 1 is the only accepted reply. It must also carry account, pwd and
                        // isReg, or getString/getBoolean throws and the catch branch reports
                        // failure.
                        if (jsonObject.getInt("code") == 1) {
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信成功", 1);
                            String account = jsonObject.getString("account");
                            String userPW = jsonObject.getString("pwd");
                            boolean isReg = jsonObject.getBoolean("isReg");
                            SDKRequestBean sdkBean = new SDKRequestBean();
                            sdkBean.setUserName(account);
                            sdkBean.setUserPw(userPW);
                            HashMap<String, String> param = new HashMap<>();
                            param.put("isNewUser", Boolean.toString(isReg));
                            // The whole raw reply is passed on under loginData, alongside the
                            // isNewUser flag derived from isReg.
                            param.put("loginData", reqData);
                            sdkBean.setParam(param);
                            getReqListener().onSuccess(sdkBean);
                        } else {
                            // A non-1 code must still include msg. Without it the catch branch
                            // runs and shows its generic message instead.
                            String resMsg = jsonObject.getString("msg");
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信失败，reqData：" + reqData, 1);
                            showLogin(resMsg);
                            getReqListener().onFailed(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLogin("登录参数异常！");
                        LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信失败，返回参数异常，reqData：" + reqData, 1);
                        getReqListener().onFailed(0);
                    }
                }

                @Override
                public void failed(int errorCode) {
                    // A network failure passes the transport's error code to onFailed. Every other
                    // login failure in this class reports 0.
                    isLogin = false;
                    showLogin("网络异常，请重新登录！");
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信失败，网络异常，errorcode：" + errorCode, 1);
                    getReqListener().onFailed(errorCode);
                }
            });
        }else{
            LoganManager.logan("sdkName:" + getSdkName() + "___type:存在重复登录，isLogin标志不通过", 1);
        }
    }

    //弹出土司栏提示
    private void showLogin(String msg) {
        // Despite its name, it only shows a long toast. It is also used for error text that is not
        // about login.
        Toast.makeText(getMainActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 支付
     */
    private void onPay(SDKPayBean bean) {
        // Payment always fetches the product config first. buy() runs only from the success
        // callback of queryProducts().
        queryProducts(bean);
    }

    //获取商品配置信息
    private void queryProducts(final SDKPayBean bean) {
        String productId = bean.getGoodsID();
        LoganManager.logan("sdkName:" + getSdkName() + "___type:开始拉取华为后台计费点信息，计费点为："+productId, 1);
        IapClient mClient = Iap.getIapClient(getMainActivity());
        final List<String> productIds = new ArrayList();
        productIds.add(productId);
        // The fetch asks for just the one requested id, with product type 0, the same type used
        // for the owned-purchase query.
        IapRequestHelper.obtainProductInfo(mClient, productIds, 0, new IapApiCallback<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log.i("SDKManager", "obtainProductInfo, success");
                if (result == null) {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:拉取华为商品配置信息失败，result is null", 1);
                    return;
                }
                if (result.getProductInfoList() != null) {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:拉取华为商品配置信息成功！", 1);
                    // Replaces the cached list, so buy() searches only the products returned by
                    // this query.
                    consumableProducts = result.getProductInfoList();
                    buy(bean);
                } else {
                    // This branch and the onFail branch only log. The listener gets no callback,
                    // so the caller never hears that the payment ended.
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:拉取华为商品配置信息成功，但没有配置商品！", 1);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e("SDKManager", "obtainProductInfo: " + e.getMessage());
                LoganManager.logan("sdkName:" + getSdkName() + "___type:拉取华为商品配置信息失败！obtainProductInfo: " + e.getMessage(), 1);
            }
        });
    }

    //调起支付界面
    private void buy(SDKPayBean bean) {
        // The notify URL comes from the channel info of each payment. It is checked and persisted
        // before the payment screen opens, so a later unfinished-purchase check at login can reuse
        // it.
        notifyUrl = bean.getChannelInfo().getExURL1();
        if (notifyUrl==null || notifyUrl.equals("")) {
            LoganManager.logan("sdkName:" + getSdkName() + "___type:回调地址异常，支付notifyUrl", 1);
            Toast.makeText(getMainActivity(), "回调地址异常，请重试！", Toast.LENGTH_LONG).show();
            getReqListener().onFailed(0);
            return;
        }
        saveNotifyurl(notifyUrl);
        String productId = bean.getGoodsID();
        String payload = bean.getOrderno();

        LoganManager.logan("sdkName:" + getSdkName() + "___type:开始调起支付，计费点为："+productId, 1);

        // The loop leaves modelInfo pointing at the matching product, or at the last element when
        // none matches. It stays null only when the list is empty.
        ProductInfo modelInfo = null;

        for (int i = 0; i < consumableProducts.size(); i++) {
            modelInfo = consumableProducts.get(i);
            String id = modelInfo.getProductId();
            if (bean.getGoodsID().equals(id)) {
                break;
            }
        }
        // Reached only with an empty product list. The failure is reported before any purchase
        // intent is created.
        if (modelInfo == null) {
            Log.e("SDKManager", "未找到对应计费点！");
            LoganManager.logan("sdkName:" + getSdkName() + "___type:未找到对应计费点！", 1);
            getReqListener().onFailed(0);
            return;
        }
        IapClient mClient = Iap.getIapClient(getMainActivity());
        // The game's order number goes in as the developer payload. sendToServer() later reads it
        // back from the purchase data and sends it as orderCode.
        IapRequestHelper.createPurchaseIntent(mClient, productId, payload, 0, new IapApiCallback<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    Log.e("ContentValues", "result is null");
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:调起支付界面失败，result is null", 1);
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    Log.e("ContentValues", "status is null");
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:调起支付界面失败，status is null", 1);
                    return;
                }
                LoganManager.logan("sdkName:" + getSdkName() + "___type:成功调起支付界面", 1);
                payNum++;
                // Each payment gets its own request code. For example, the first payment gives
                // payNum 1 and code 14002, and the second gives 24002.
                int requestCode = 4002 + payNum*10000;
                // Registered under the payNum string before the resolution starts, so the result
                // for this request code can find the command.
                getSDKHuawei().regCallCommd(""+payNum, HuaweiCallComd.this);
                // Opens the payment screen. Its result arrives through the activity result for the
                // request code built above, not through this callback.
                IapRequestHelper.startResolutionForResult(getMainActivity(), status, requestCode);
            }


            @Override
            public void onFail(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Log.i("SDKManager", "returnCode: " + apiException.getStatusCode());
                    String msg = apiException.getStatusCode()+"";
                    // These status codes are told apart by the log text in each case. Only the
                    // default branch and non-IAP exceptions report onFailed(0) here.
                    switch (apiException.getStatusCode()) {
                        case 60050:
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:用户未登录，拉起登录界面！", 1);
                            // Reuses sign-in request code 4001. This payment attempt then ends
                            // without any listener callback.
                            IapRequestHelper.startResolutionForResult(getMainActivity(), apiException.getStatus(), 4001);
                            break;
                        case 60051:
                            //商品已拥有，先处理未消耗的订单
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:重复购买商品，无法调起支付界面", 1);
                            // The status code is passed as hwPayStatus, for example "60051".
                            // Because it differs from QUERY_CODE, a server acceptance of the old
                            // purchase reports onSuccess() for this payment.
                            queryPurchases(null, msg);
                            break;
                        default:
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:未知错误，无法调起支付界面，错误码："+apiException.getStatusCode(), 1);
                            getReqListener().onFailed(0);
                            break;
                    }
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:扩展类异常，无法调起支付界面！", 1);
                    getReqListener().onFailed(0);
                    Log.e("ContentValues", e.getMessage());
                }
            }
        });
    }

    //查询未消耗的订单数据，逐条交给网站校验
    public void queryPurchases(String continuationToken, final String hwPayStatus) {
        IapClient mClient = Iap.getIapClient(getMainActivity());
        // A null continuation token asks for the first page only. The token returned in the result
        // is not followed, so later pages are not processed.
        IapRequestHelper.obtainOwnedPurchases(mClient, 0, continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Log.e("SDKManager", "obtainOwnedPurchases result is null");
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:查询失败！result is null", 1);
                    return;
                }
                Log.i("SDKManager", "obtainOwnedPurchases, success");
                // A null list means nothing is pending. An empty list also ends quietly, because
                // the loop below simply does not run.
                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignature = result.getInAppSignature();
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:查询成功，存在未处理数据！num："+inAppPurchaseDataList.size(), 1);
                    // Each purchase starts its own server check, and these run at the same time.
                    // The signature list is read at the same index, so it must be at least as long
                    // as the data list.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String inAppPurchaseData = inAppPurchaseDataList.get(i);
                        String signature = inAppSignature.get(i);                                       //获得签名
                        consumePurchase(inAppPurchaseData, signature, hwPayStatus);
                    }
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:查询成功，没有未处理数据！", 1);
                }
            }

            @Override
            public void onFail(Exception e) {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:查询掉单数据异常", 1);
                Log.e("SDKManager", "obtainOwnedPurchases, type=" + 0 + ", " + e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Log.e("SDKManager", "getPurchase, returnCode: " + apiException.getStatusCode());
                }
            }
        });
    }

    //校验订单信息
    public void consumePurchase(String inAppPurchaseData, String signature, String hwPayStatus) {
        Log.i("SDKManager", "call consumePurchase，inAppPurchaseData___" + inAppPurchaseData);
        LoganManager.logan("sdkName:" + getSdkName() + "___type:开始和网站校验本次订单信息", 1);
        // Without a notify URL the purchase is not sent. It stays unconsumed, so the next
        // owned-purchase query will find it again.
        if (notifyUrl==null || notifyUrl.equals("")) {
            LoganManager.logan("sdkName:" + getSdkName() + "___type:回调地址异常，consumePurchase", 1);
            Toast.makeText(getMainActivity(), "回调地址异常，请重试！", Toast.LENGTH_LONG).show();
            return;
        }
        LoganManager.logan("sdkName:" + getSdkName() + "___type:开始支付数据通信，consumePurchase", 1);
        sendToServer(notifyUrl, inAppPurchaseData, hwPayStatus);                            //推送支付数据
    }

    private void sendToServer(final String notifyUrl, final String inAppPurchaseData, final String hwPayStatus) {
        // The fields default to empty strings. If the purchase JSON lacks a key, the request is
        // still sent with blanks for that field and any later ones.
        String purchaseToken = "";      //收据ID
        String productId = "";          //产品编号
        String developerPayload = "";   //额外数据
        String orderId = "";            //华为的订单数据
        try {
            JSONObject object = new JSONObject(inAppPurchaseData);
            purchaseToken = object.getString("purchaseToken");
            productId = object.getString("productId");
            developerPayload = object.getString("developerPayload");   //调起支付时传入的订单号
            orderId = object.getString("orderId");        //华为的订单号

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The field names here must match what the notify endpoint reads. The game's order number
        // travels as orderCode, and the platform's own order id as orderId.
        List<NameValuePair> body = new ArrayList<>();
        body.add(new BasicNameValuePair("appid", getAppid()));
        body.add(new BasicNameValuePair("purchaseToken", purchaseToken));
        body.add(new BasicNameValuePair("productId", productId));
        body.add(new BasicNameValuePair("orderCode", developerPayload));            //额外数据为自定义的订单数据
        body.add(new BasicNameValuePair("orderId", orderId));                       //华为的订单数据
        body.add(new BasicNameValuePair("Version", "4.0.4"));
        // This carries QUERY_CODE for the login-time check and an IAP status code string for other
        // paths. The server receives it unchanged.
        body.add(new BasicNameValuePair("HwPayStatus", hwPayStatus));
        // MD5签名
        String Timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
        body.add(new BasicNameValuePair("Timestamp", Timestamp));
        body.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));
        // Built the same way as in doGetAuth(): only the seconds timestamp and getWebServerMd5()
        // are hashed, not the purchase fields.
        String str = "Timestamp=" + Timestamp + getWebServerMd5();
        String checkMD5 = Rsa.getMD5(str);
        JSONObject jsonObject = new JSONObject();
        try {
            for (NameValuePair pair : body) {
                jsonObject.put(pair.getName(), pair.getValue());
            }
            jsonObject.put("ClientSign", checkMD5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String entity_ = jsonObject.toString();

        Log.d("SDKManager", "ordURL_ URL is:" + notifyUrl);
        Log.d("SDKManager", "entity_ is:" + entity_);

        // This uses the Back variant of the POST helper, not the one used for login, and passes no
        // progress text.
        UtilTools.sendHttpRequestPostBack(getMainActivity(), notifyUrl, entity_, new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] resultBytes) {
                String reqData = new String(resultBytes);
                Log.e("SDKManager", "reqData___" + reqData);
                try {
                    JSONObject rdj = new JSONObject(reqData);
                    int code = rdj.getInt("Code");
                    // Codes 1 and 2 both count as accepted and reset checkTime. Only code 2 also
                    // consumes the purchase on the device.
                    if (code == 1 || code == 2) {
                        LoganManager.logan("sdkName:" + getSdkName() + "___type:网站订单信息校验成功，reqData："+reqData, 1);
                        checkTime = 0;
                        // Consumption happens only after the server has accepted the purchase.
                        // Skipping it would leave the product owned, and buying it again would hit
                        // the already-owned path.
                        if (code == 2) {
                            clearLocalPurchase(getMainActivity(), inAppPurchaseData);
                        }
                        // The check started at login tags its calls with QUERY_CODE. Those checks
                        // never call the listener, since no payment is waiting for an answer.
                        if (!hwPayStatus.equals(QUERY_CODE)) {                               //非掉单查询时，通知支付成功
                            getReqListener().onSuccess();
                        }
                    } else {
                        LoganManager.logan("sdkName:" + getSdkName() + "___type:网站订单信息校验失败，reqData："+reqData, 1);
                        checkTime++;
                        // Trace for a purchase that keeps failing: the first rejection sets the
                        // count to 1 and retries after 20 s, the second sets 2 and retries, and
                        // the third reaches 3, resets to 0 and reports onFailed(0), except for
                        // login-time checks.
                        if (checkTime >= 3) {
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:网站订单信息校验失败，连续超过3次", 1);
                            checkTime = 0;
                            if (!hwPayStatus.equals(QUERY_CODE)) {
                                getReqListener().onFailed(0);
                            }
                        } else {
                            // The Handler is built on the thread this callback runs on, so that
                            // thread needs a Looper. The retry posts the same purchase data
                            // unchanged.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendToServer(notifyUrl, inAppPurchaseData, hwPayStatus);
                                }
                            }, 20000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:网站订单信息校验失败（数据异常），reqData："+reqData, 1);
                    // An unparsable reply, or one with no Code field, counts toward the same
                    // three-attempt limit as a rejected one.
                    checkTime++;
                    if (checkTime >= 3) {
                        LoganManager.logan("sdkName:" + getSdkName() + "___type:网站订单信息校验失败（数据异常），连续超过3次", 1);
                        checkTime = 0;
                        if (!hwPayStatus.equals(QUERY_CODE)) {
                            getReqListener().onFailed(0);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendToServer(notifyUrl, inAppPurchaseData, hwPayStatus);
                            }
                        }, 20000);
                    }
                }
            }

            @Override
            public void failed(int errorCode) {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:网站订单信息校验失败，errorCode："+errorCode, 1);
                // A transport failure does not touch checkTime and does not retry on its own. The
                // user chooses whether to retry, without limit, through the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
                builder.setTitle("订单查询失败");
                builder.setMessage("请确认您的网络状态，并重试！");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendToServer(notifyUrl, inAppPurchaseData, hwPayStatus);
                    }
                });
                // Cancelling only closes the dialog. The listener gets no callback, and the
                // purchase stays unconsumed for the next check.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    //通知华为消耗已发放的商品
    private void clearLocalPurchase(Context context, String inAppPurchaseData) {
        IapClient mClient = Iap.getIapClient(context);
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            // Only purchase state 0 is consumed. Any other state is logged, and the purchase stays
            // owned.
            if (inAppPurchaseDataBean.getPurchaseState() == 0) {
                String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                String productId = inAppPurchaseDataBean.getProductId();
                // 消耗型商品，确保发放成功后，进行消耗，再次支付时，可以再次购买该商品
                ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                req.setPurchaseToken(purchaseToken);
                // The developer payload, which holds the game's order number, is reused as the
                // developer challenge for the consume request.
                req.setDeveloperChallenge(inAppPurchaseDataBean.getDeveloperPayload());
                // The result is only logged either way. A failed consume is not retried here, but
                // the next owned-purchase query will pick the purchase up again.
                mClient.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                        // Consume success
                        Log.i("SDKManager", "consumeOwnedPurchase success");
                        LoganManager.logan("sdkName:" + getSdkName() + "___type:通知华为道具消耗成功！", 1);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Consume fail
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            int returnCode = apiException.getStatusCode();
                            Log.e("SDKManager", "consumeOwnedPurchase fail, IapApiException returnCode: " + returnCode);
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:通知华为道具消耗失败，returnCode："+ returnCode, 1);
                        } else {
                            Log.e("SDKManager", e.getMessage());
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:通知华为道具消耗失败，扩展异常："+e.getMessage(), 1);
                        }
                    }
                });
            } else {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:通知华为道具消耗失败，状态码异常，status："+inAppPurchaseDataBean.getPurchaseState(), 1);
            }
        } catch (JSONException e) {
            Log.e("SDKManager", "delivery:" + e.getMessage());
            LoganManager.logan("sdkName:" + getSdkName() + "___type:通知华为道具消耗失败，数据异常："+ e.getMessage(), 1);
        }
    }

    //初始化能力查询操作
    public void queryIsReady() {
        IapClient mClient = Iap.getIapClient(getMainActivity());
        // The readiness check is used only as a gate. When IAP reports it is ready, the
        // pending-purchase check runs; a failure just logs.
        IapRequestHelper.isEnvReady(mClient, new IapApiCallback<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:查询掉单成功", 1);
                Log.e("SDKManager", "query success~~~~");
                // QUERY_CODE marks these calls as background checks. sendToServer() then skips
                // both onSuccess and onFailed for them.
                queryPurchases(null, QUERY_CODE);                                    //查询掉单数据
            }

            @Override
            public void onFail(Exception e) {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:查询掉单失败", 1);
                Log.e("SDKManager", "isEnvReady fail, " + e.getMessage());
            }
        });
    }

    //掉单查询标识
    private final String QUERY_CODE = "88";

    //读取充值通知回调地址,华为特有
    private void loadNotifyUrl() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        // A URL saved by an earlier buy() takes priority. The fixed default is used only when
        // nothing has been stored yet under "notifyurl".
        notifyUrl = sp.getString("notifyurl", "");
        if (notifyUrl.equals("")) {
            notifyUrl = "https://pay.example/api/sdk/huawei/paynotify";
            LoganManager.logan("sdkName:" + getSdkName() + "___type:使用固定的notifyUrl", 1);
        } else {
            LoganManager.logan("sdkName:" + getSdkName() + "___type:使用本地缓存的notifyUrl", 1);
        }
    }

    //存储通知回调地址
    private void saveNotifyurl(String url) {
        // Sets the static field and the stored preference, so later instances of this class also
        // see this URL at login.
        notifyUrl = url;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("notifyurl", notifyUrl);
        // commit() writes the value synchronously before returning; apply() then queues the same
        // edit again in the background.
        editor.commit();
        editor.apply();
    }
}
