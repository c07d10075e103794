// Stand-in for Huawei In-App Purchases (IAP), which can't be had here.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
