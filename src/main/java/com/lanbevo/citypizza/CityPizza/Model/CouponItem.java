/*
 * Describes one coupon read from a service JSON array. The code and value are required and throw
 * when absent, the title and type default to empty, and the minimum order defaults to 0. loadData
 * does not set isAuto.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponItem {
    public String code = "";
    public String title = "";
    public String type = "";//"%" oppure "€"
    public double value = 0;
    public double minValue = 0;
    public boolean isAuto = false;

    public void loadData(JSONArray arr, int i) throws JSONException {
        JSONObject o = arr.getJSONObject(i);
        code = o.getString("Codice");
        title = o.optString("Titolo");
        type = o.optString("Tipo");
        value = o.getDouble("Valore");
        minValue = o.optDouble("MinOrdine", 0);
    }
}
