package com.belsano.main;

/**
 * Process-wide holder for a replenishment flag and a goods name, reached through a lazily created
 * singleton; the values start as false and the empty string and stay until overwritten.
 */
public class ReplenishmentPayInfo {

    private boolean isReplenishment = false;
    private String goodsName = "";
    private static ReplenishmentPayInfo sInstance = null;

    private ReplenishmentPayInfo() {

    }

    /**
     * The first call creates the instance, and because the method is synchronized, concurrent
     * first calls still share that one instance.
     */
    public static synchronized ReplenishmentPayInfo getInstance() {
        if (sInstance == null) {
            synchronized (ReplenishmentPayInfo.class) {
                if (sInstance == null) {
                    sInstance = new ReplenishmentPayInfo();
                }
            }
        }
        return sInstance;
    }

    public boolean isReplenishment() {
        return isReplenishment;
    }

    public void setReplenishment(boolean replenishment) {
        isReplenishment = replenishment;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
