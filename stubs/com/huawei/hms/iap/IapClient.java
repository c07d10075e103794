// Stand-in for Huawei In-App Purchases (IAP), a billing service that can't be had here.
// It answers unpaid: the purchase screen comes back cancelled (60000) unless a test's own call to
// setPaid(true) makes purchases go through. A purchase that went through stays owned until
// consumeOwnedPurchase consumes it. purchaseScreen plays the screen that a purchase intent opens.
package com.huawei.hms.iap;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_OWNED = 60051;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    public static final String PURCHASE_ACTION = "com.huawei.hms.iap.PURCHASE";

    private static boolean paid;
    /** Owned purchases: token to purchase data. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    public static void setPaid(boolean goesThrough) {
        paid = goesThrough;
    }

    /** A fresh store: unpaid, nothing owned. */
    public static void reset() {
        paid = false;
        owned.clear();
    }

    public static Intent purchaseScreen(Intent purchaseIntent) throws JSONException {
        Intent result = new Intent();
        if (!paid) {
            return result.putExtra("returnCode", ORDER_STATE_CANCEL);
        }
        String token = UUID.randomUUID().toString();
        String data = new JSONObject()
                .put("productId", purchaseIntent.getStringExtra("productId"))
                .put("developerPayload", purchaseIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", token)
                .put("orderId", "HW" + System.currentTimeMillis() + owned.size())
                .put("purchaseState", 0)
                .toString();
        owned.put(token, data);
        return result.putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", data)
                .putExtra("inAppDataSignature", sign(data));
    }

    /**
     * A plain SHA-256 digest of the data stands in for the signature, where HMS signs purchase
     * data with an RSA key, so a check against the app's IAP public key will not pass.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always ready here, even with no Huawei ID signed in, unlike HMS, whose check fails with an
     * IapApiException when no account is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.success(new IsEnvReadyResult());
    }

    /**
     * Every id asked for comes back as a product with only that id, whatever the price type, where
     * HMS returns only products set up for the app, with their names and prices.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        for (String id : req.getProductIds()) {
            products.add(new ProductInfo(id));
        }
        return Task.success(new ProductInfoResult(products));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        try {
            for (String data : owned.values()) {
                if (new InAppPurchaseData(data).getProductId().equals(req.getProductId())) {
                    return Task.failure(new IapApiException(new Status(ORDER_PRODUCT_OWNED)));
                }
            }
        } catch (JSONException e) {
            return Task.failure(e);
        }
        Intent screen = new Intent(PURCHASE_ACTION)
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.success(new PurchaseIntentResult(new Status(0, screen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", ORDER_STATE_CANCEL),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>(owned.values());
        List<String> signatures = new ArrayList<>();
        for (String purchase : data) {
            signatures.add(sign(purchase));
        }
        return Task.success(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.remove(req.getPurchaseToken()) == null) {
            return Task.failure(new IapApiException(new Status(ORDER_PRODUCT_NOT_OWNED)));
        }
        return Task.success(new ConsumeOwnedPurchaseResult());
    }

    public static List<String> getOwnedPurchases() {
        return new ArrayList<>(owned.values());
    }
}
