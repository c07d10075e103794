// Stand-in for Huawei Mobile Services' API descriptor, which can't be had here.
package com.huawei.hms.api;

public class Api {
}
