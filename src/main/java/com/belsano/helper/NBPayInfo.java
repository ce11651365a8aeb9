/*
 * Mutable holder of one payment's fields, passed from the game into NB.pay, which copies the sale
 * fields into the order request. Every string starts as "" rather than null, so a getter returns
 * null only if its setter was given null.
 */
package com.belsano.helper;

/**
 * One payment: what the game sells (set by RuntimeProxy.Pay), the SDK order id, and the Google
 * purchase data kept for replenishment.
 */
public class NBPayInfo {

    private String cpOrderId = "";
    private String goodsId = "";
    private String goodsName = "";
    private String goodsDesc = "";
    /**
     * Defaults to 0 when never set. NB.pay sends it as order_amount through String.valueOf, e.g.
     * 600 becomes "600".
     */
    private int orderAmount;
    private String unitName = "";
    /**
     * Defaults to 0 when never set. NB.pay sends it as goods_num.
     */
    private int goodsNum;
    private String cpExtra = "";
    /**
     * Not part of the order request that NB.pay builds.
     */
    private String orderId = "";
    /**
     * The two Google fields are not read by NB.pay's order request.
     */
    private String googleSignature = "";
    private String googleJson = "";

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public void setCpExtra(String cpExtra) {
        this.cpExtra = cpExtra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoogleSignature() {
        return googleSignature;
    }

    public void setGoogleSignature(String googleSignature) {
        this.googleSignature = googleSignature;
    }

    public String getGoogleJson() {
        return googleJson;
    }

    public void setGoogleJson(String googleJson) {
        this.googleJson = googleJson;
    }

    @Override
    public String toString() {
        // Leaves out the two Google purchase fields, so logging this object does not print the
        // purchase signature or JSON.
        return "NBPayInfo{cpOrderId=" + cpOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", goodsDesc=" + goodsDesc + ", orderAmount=" + orderAmount + ", unitName=" + unitName
                + ", goodsNum=" + goodsNum + ", cpExtra=" + cpExtra + ", orderId=" + orderId + "}";
    }
}
