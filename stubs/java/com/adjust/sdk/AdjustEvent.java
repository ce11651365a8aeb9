// Stand-in for Adjust's event: its token, revenue and currency, order id and partner
// parameters, kept so a test can read what was tracked.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String mEventToken;
    private Double mRevenue;
    private String mCurrency;
    private String mOrderId;
    private final Map<String, String> mPartnerParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    /**
     * Any key and value is stored, null or empty too; the Adjust SDK checks both and skips an
     * invalid pair.
     */
    public void addPartnerParameter(String key, String value) {
        mPartnerParameters.put(key, value);
    }

    public String getEventToken() {
        return mEventToken;
    }

    public Double getRevenue() {
        return mRevenue;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public Map<String, String> getPartnerParameters() {
        return mPartnerParameters;
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + mEventToken + ", revenue=" + mRevenue + ", currency=" + mCurrency
                + ", orderId=" + mOrderId + ", partnerParameters=" + mPartnerParameters + "}";
    }
}
