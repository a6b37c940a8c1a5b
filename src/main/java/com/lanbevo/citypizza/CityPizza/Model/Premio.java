/*
 * Holds one prize read from a service JSON array: ID and Simbolo are required and Titolo is
 * optional. loadData does not set giro, which stays 0 unless assigned.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Premio {
    public String id = "";
    public String title = "";
    public String symbol = "";
    public int giro = 0;//gradi della ruota

    public void loadData(JSONArray arr, int i) throws JSONException {
        JSONObject o = arr.getJSONObject(i);
        id = o.getString("ID");
        title = o.optString("Titolo");
        symbol = o.getString("Simbolo");
    }
}
