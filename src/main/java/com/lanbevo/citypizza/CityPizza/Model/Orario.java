/*
 * Holds one delivery time slot read from a service JSON array: the slot text is required, while
 * the discount type and coupon fields default to empty.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orario {
    public String value = "";
    public String typeSconto = "";
    public String couponSconto = "";

    public void loadData(JSONArray arr, int i) throws JSONException {
        JSONObject o = arr.getJSONObject(i);
        value = o.getString("Orario");
        typeSconto = o.optString("TypeSconto");
        couponSconto = o.optString("CouponSconto");
    }
}
