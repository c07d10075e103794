// Stand-in for Huawei Mobile Services' connection result, which can't be had here.
package com.huawei.hms.api;

public class ConnectionResult {
}
