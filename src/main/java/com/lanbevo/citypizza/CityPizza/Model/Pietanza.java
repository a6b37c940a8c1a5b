/*
 * Describes a dish or product read from a service JSON array; it is Serializable so it can be
 * passed whole. ID, Nome and Prezzo are required, and the other fields fall back to empty strings
 * or numeric defaults. quantita is not read from JSON and starts at 0; it is the ordered amount
 * that Ordine and the cart use.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Pietanza implements Serializable {
    public String id = "";
    public String value = "";//nome
    public String descrizione = "";
    public String sezione = "";//IDService
    public String serviceName = "";
    public String TipoProdotto = "";//"C": categoria di prodotti
    public String openType = "";//"" o "V": dettaglio, altrimenti aggiunta diretta
    public String ScontisticaOraFine = "";
    public double price = 0;
    public int MinOrdinabile = 1;
    public int quantita = 0;
    public int Scontistica = 0;
    public boolean skipCrosselling = false;

    public void loadData(JSONArray arr, int i) throws JSONException {
        JSONObject o = arr.getJSONObject(i);
        id = o.getString("ID");
        value = o.getString("Nome");
        descrizione = o.optString("Descrizione");
        price = o.getDouble("Prezzo");
        sezione = o.optString("IDService");
        serviceName = o.optString("ServiceName");
        TipoProdotto = o.optString("TipoProdotto");
        openType = o.optString("OpenType");
        Scontistica = o.optInt("Scontistica", 0);
        ScontisticaOraFine = o.optString("ScontisticaOraFine");
        // Values below 1 become 1, so a reply of 0 still gives a minimum of one.
        MinOrdinabile = Math.max(1, o.optInt("MinOrdinabile", 1));
    }
}
