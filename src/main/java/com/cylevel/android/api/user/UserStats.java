/*
 * Reads three amounts from a user statistics JSON object and keeps them only as US-dollar currency
 * strings, so callers get display text rather than numbers.
 */
package com.cylevel.android.api.user;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStats {

    private String mTotal;
    private String mRedeemed;
    private String mInBasket;

    public UserStats(JSONObject object) throws JSONException {
        // The locale is fixed to US whatever the device locale is, e.g. 1234.5 formats as
        // "$1,234.50".
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        // getDouble throws JSONException when a key is missing or not numeric, so the constructor
        // fails as a whole.
        mTotal = format.format(object.getDouble("totalCoupCash"));
        mRedeemed = format.format(object.getDouble("totalRedeemed"));
        mInBasket = format.format(object.getDouble("amountInBasket"));
    }

    public String getCoupCashInBasket() {
        return mInBasket;
    }

    public String getRedeemedCoupCash() {
        return mRedeemed;
    }

    public String getTotalCoupCash() {
        return mTotal;
    }
}
