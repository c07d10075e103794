// Stand-in for Huawei's ID sign-in, which can't be had here.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
}
