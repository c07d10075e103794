// Stand-in for the game's SDK framework (com.happyPlay.sdk), which can't be had here.
// What a channel hands back to the game when a request succeeds.
package com.happyPlay.sdk.bean;

public class SDKRequestBean extends SDKBean {
    private String userName;
    private String userPw;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPw() {
        return userPw;
    }

    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }
}
