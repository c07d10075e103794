// Stand-in for the game's SDK framework (com.happyPlay.sdk), which can't be had here.
package com.happyPlay.sdk.bean;

import java.util.HashMap;

public class SDKBean {
    private HashMap<String, String> param = new HashMap<>();

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }
}
