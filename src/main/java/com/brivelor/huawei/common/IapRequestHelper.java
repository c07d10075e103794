/*
 * Wraps the IapClient's calls. Each method fills the matching request object and sends it, and
 * listen passes the returned Task's outcome to an IapApiCallback. startResolutionForResult opens
 * the screen a Status carries, and that screen's answer comes back through the activity's
 * onActivityResult under the given request code.
 */
package com.brivelor.huawei.common;

import android.app.Activity;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * Builds the IAP requests, sends them with the IapClient and hands each task's result or failure
 * to the callback.
 */
public class IapRequestHelper {

    //查询IAP环境是否可用
    public static void isEnvReady(IapClient mClient, IapApiCallback<IsEnvReadyResult> callback) {
        listen(mClient.isEnvReady(), callback);
    }

    //查询已拥有、未消耗的商品
    public static void obtainOwnedPurchases(IapClient mClient, int priceType, String continuationToken,
                                            IapApiCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        // The continuation token is passed on unchanged, so a caller reads further pages of owned
        // purchases by handing back the token from the previous result.
        req.setContinuationToken(continuationToken);
        listen(mClient.obtainOwnedPurchases(req), callback);
    }

    //查询商品信息
    public static void obtainProductInfo(IapClient mClient, List<String> productIds, int priceType,
                                         IapApiCallback<ProductInfoResult> callback) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        listen(mClient.obtainProductInfo(req), callback);
    }

    //创建购买请求
    public static void createPurchaseIntent(IapClient mClient, String productId, String developerPayload,
                                            int priceType, IapApiCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(developerPayload);
        listen(mClient.createPurchaseIntent(req), callback);
    }

    //拉起状态携带的界面（支付界面、登录界面）
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // With no status, or a status without a resolution, nothing is started and only an error
        // is logged under the SDKManager tag, so the caller gets no activity result for
        // requestCode.
        if (status == null || !status.hasResolution()) {
            Log.e("SDKManager", "status has no resolution");
            return;
        }
        status.startResolutionForResult(activity, requestCode);
    }

    /**
     * Registers both listeners on the same task, chained because addOnSuccessListener returns the
     * task; the callback gets the result on success or the exception on failure.
     */
    private static <T> void listen(Task<T> task, final IapApiCallback<T> callback) {
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }
}
