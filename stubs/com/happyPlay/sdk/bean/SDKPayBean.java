// Stand-in for the game's SDK framework (com.happyPlay.sdk), which can't be had here.
// A pay request: the goods id, the game's order number and the channel's settings.
package com.happyPlay.sdk.bean;

public class SDKPayBean extends SDKBean {
    public static class ChannelInfo {
        private String exURL1;

        public String getExURL1() {
            return exURL1;
        }

        public void setExURL1(String exURL1) {
            this.exURL1 = exURL1;
        }
    }

    private String goodsID;
    private String orderno;
    private ChannelInfo channelInfo = new ChannelInfo();

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }
}
