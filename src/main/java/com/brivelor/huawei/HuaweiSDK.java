/*
 * Bridges the host SDK framework to HMS game services: initSDK registers the application, runs JOS
 * init with an anti-addiction callback, connects a game-API client and installs an exit
 * confirmation dialog. The hasInit flag is shared by init, its task listeners and
 * showFloatWindowNewWay, so a resume reruns init after a failed or never-started init. Pending
 * commands sit in callTab_ under "login" or an order key, and activityOnActivityResult splits the
 * request code to find the command, hand it the result and drop it. Resume shows the floating buoy
 * and pause hides it.
 */
package com.brivelor.huawei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.callCommand.CallSDKCommandBase;
import com.hifun.logan.LoganManager;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.util.HashMap;

public class HuaweiSDK extends SDKSup{
	public final static String SDK_NAME = "huawei";
	/**
	 * Static, so getHuaweiApiClient returns null until some instance has run initSDK; a second
	 * initSDK replaces the client.
	 */
	private static HuaweiApiClient apiClient;
	/**
	 * Set as soon as init starts and cleared only by the init task's failure listener.
	 */
	private boolean		hasInit = false;
	/**
	 * Pending commands keyed by "login" or by the order part of a payment request code; a key is
	 * removed once its result is handled.
	 */
	private HashMap<String, HuaweiCallComd> callTab_ = null;

	public HuaweiSDK() {
		super();
		setSdkName(SDK_NAME);
		callTab_ = new HashMap<String, HuaweiCallComd>();
	}

	public static HuaweiApiClient getHuaweiApiClient()
	{
		return apiClient;
	}

	@Override
	public CallSDKCommandBase createCallCommand()
	{
		return new HuaweiCallComd(this);
	}

	@Override
	public boolean initSDK()
	{
		// Registered before init, because init creates HMS clients.
		HuaweiMobileServicesUtil.setApplication(SDKManager.getInstance().getMainApplication());
		init();
		// The connection callbacks are empty, so the outcome of connect is never observed here.
		apiClient = new HuaweiApiClient.Builder(getMainActivity())
				.addApi(HuaweiGame.GAME_API)
				.addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected() {
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				})
				.addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
					}
				}).build();
		apiClient.connect(getMainActivity());
		// The dialog asks "Are you sure you want to leave?"; only the confirm button calls
		// exitGame, and cancel just dismisses.
		SDKManager.getInstance().setExitGameListener(new SDKManager.ExitGameListener() {
			@Override
			public void onExitGame()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
				builder.setTitle("你确定要离开吗？");
				builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						SDKManager.getInstance().exitGame();
					}
				});
				builder.setNegativeButton("取消", new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				builder.create().show();
			}
		});
		return true;
	}

	private void init()
	{
		AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
		JosAppsClient client = JosApps.getJosAppsClient(SDKManager.getInstance().getMainActivity());
		ResourceLoaderUtil.setmContext(SDKManager.getInstance().getMainActivity());
		// Marked while the init task runs, so a resume before HMS answers does not init again.
		hasInit = true;
		// The anti-addiction onExit logs that the account is blocked by anti-addiction and closes
		// the game.
		Task<Void> initTask = client.init(new AppParams(authParams, new AntiAddictionCallback() {
			@Override
			public void onExit() {
				LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "账号已经防沉迷，无法登录游戏！", 1);
				SDKManager.getInstance().exitGame();
			}
		}));
		initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				hasInit = true;
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// A failed init is tried again on the next resume.
				hasInit = false;
			}
		});

		// Logged right after the task is started, before the listeners report success or failure.
		Log.e("SDKManager", "初始化成功 | init success!!!");
		// The buoy is shown without waiting for the init task to finish.
		Games.getBuoyClient(getMainActivity()).showFloatWindow();

		// check app update
		JosApps.getAppUpdateClient(getMainActivity()).checkAppUpdate(getMainActivity(), new CheckUpdateCallBack() {
			@Override
			public void onUpdateInfo(Intent intent) {
				// The update result arrives as the "updatesdk_update_info" extra, and the dialog
				// appears only when that extra is an ApkUpgradeInfo.
				if (intent == null) {
					return;
				}
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				if (info instanceof ApkUpgradeInfo) {
					Log.i("SDKManager", "checkupdate success");
					JosApps.getAppUpdateClient(getMainActivity())
							.showUpdateDialog(getMainActivity(), (ApkUpgradeInfo) info, false);
				} else {
					Log.i("SDKManager", "checkupdate failed");
				}
			}

			@Override
			public void onMarketInstallInfo(Intent intent) {
				Log.i("SDKManager", "AppGallery is not installed");
			}

			@Override
			public void onMarketStoreError(int responseCode) {
				Log.i("SDKManager", "checkupdate failed, onMarketStoreError, status: " + responseCode);
			}

			@Override
			public void onUpdateStoreError(int responseCode) {
				Log.i("SDKManager", "checkupdate failed, onUpdateStoreError, status: " + responseCode);
			}
		});
	}


	/**
	 * A second put with the same key replaces the earlier command.
	 */
	protected void regCallCommd(String key, HuaweiCallComd comd)
	{
		callTab_.put(key, comd);
	}

	/**
	 * Returns null for a key that was never registered or was already deleted.
	 */
	private HuaweiCallComd getCallCommd(String key)
	{
		return callTab_.get(key);
	}

	protected void deleteCallCommd(String key)
	{
		callTab_.remove(key);
	}

	public void  showFloatWindowNewWay(){
		// Before init has started, or after it failed, the call reruns init, which shows the
		// float window itself.
		if (!hasInit) {
			init();
		} else {
			// With init already running or done, the buoy is hidden and then shown again instead
			// of rerunning init.
			Log.e("SDKManager", "start more hideFloatWindow!!!!!");
			hideFloatWindowNewWay();
			Log.e("SDKManager", "showFloatWindow!!!");
			Games.getBuoyClient(getMainActivity()).showFloatWindow();
		}
	}


	private void hideFloatWindowNewWay() {
		Log.e("SDKManager", "hideFloatWindow!!!!!");
		Games.getBuoyClient(getMainActivity()).hideFloatWindow();
	}

	@Override
	public void activityOnResume() {
		super.activityOnResume();
		// Runs on every resume, so a failed init gets another attempt here.
		showFloatWindowNewWay();
	}

	@Override
	public void activityOnCreate() {
		super.activityOnCreate();
	}

	@Override
	public void activityOnStop() {
		super.activityOnStop();
	}

	@Override
	public void activityOnPause() {
		super.activityOnPause();
		// Pairs with the show in activityOnResume.
		hideFloatWindowNewWay();
	}

	@Override
	public void activityOnStart()
	{
		super.activityOnStart();
	}

	@Override
	public void activityOnDestroy() {
		super.activityOnDestroy();
	}

	@Override
	public void activityOnRestart() {
		super.activityOnRestart();
	}

	@Override
	public void activityOnNewIntent(Intent intent) {
		super.activityOnNewIntent(intent);
	}

	@Override
	public void activityOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.activityOnActivityResult(requestCode, resultCode, data);
		// the low four digits select the callback kind, the rest identify the pending order
		int reqCode = requestCode % 10000;
		String key = "";
		if (reqCode == 4001) {
			LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "登录回调！OnActivityResult", 1);
			// The login result goes to the command stored under "login", which is then removed so
			// the next login registers a fresh one.
			getCallCommd("login").handleSignInResult(data);
			deleteCallCommd("login");
		} else if (reqCode == 4003) {
			LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "协议回调！OnActivityResult", 1);
		} else if(reqCode == 4002) {
			LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "支付回调！OnActivityResult", 1);
			// For example, requestCode 574002 gives reqCode 4002 and key "57".
			key = "" + requestCode / 10000;
			HuaweiCallComd callCommd = getCallCommd(key);
			PurchaseResultInfo purchaseResultInfo;
			String code;
			// With no result intent the command is asked to queryIsReady and the return skips
			// deleteCallCommd, so its entry stays registered.
			if (data == null) {
				Log.e("SDKManager", "data is null");
				LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "支付调起异常！data is null", 1);
				callCommd.queryIsReady();
				return;
			}
			purchaseResultInfo = Iap.getIapClient(getMainActivity()).parsePurchaseResultInfoFromIntent(data);
			switch(purchaseResultInfo.getReturnCode()) {
				// Cancellation reports onCancel(0) to the command's listener and drops the entry.
				case 60000:
					// 用户取消支付。
					Log.e("SDKManager", "支付取消！");
					code = purchaseResultInfo.getReturnCode()+"";
					LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "支付取消！code：" + code , 1);
					callCommd.getReqListener().onCancel(0);
					deleteCallCommd(key);
					break;
				// On success the purchase data and its signature are passed on for consumption,
				// with the return code as text ("0").
				case 0:
					Log.e("SDKManager", "支付成功！");
					code = purchaseResultInfo.getReturnCode()+"";
					LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "支付成功！code：" + code , 1);
					callCommd.consumePurchase(purchaseResultInfo.getInAppPurchaseData(),
							purchaseResultInfo.getInAppDataSignature(), code);
					deleteCallCommd(key);
					break;
				// Both codes take the same path: the command runs queryPurchases with null and the
				// code, and the entry is dropped.
				case -1:
				case 60051:
					Log.e("SDKManager", "支付失败，待查询！");
					code = purchaseResultInfo.getReturnCode()+"";
					LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "支付失败，待查询！code：" + code , 1);
					callCommd.queryPurchases(null, code);
					deleteCallCommd(key);
					break;
				// Any other return code drops the entry without notifying the listener.
				default:
					deleteCallCommd(key);
					break;
			}
		}else {
			// Request codes whose low four digits are not 4001, 4002 or 4003 are only logged as
			// unknown callbacks.
			LoganManager.logan("sdkName:" + SDK_NAME + "___type:" + "未知回调！OnActivityResult", 1);
		}
	}

}
