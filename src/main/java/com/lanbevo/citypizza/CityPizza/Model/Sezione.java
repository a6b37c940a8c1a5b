/*
 * Describes a menu section read from a service JSON array, made Parcelable so that lists of it can
 * travel in intents. ID and Nome are required, and Scontistica defaults to 0.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sezione implements Parcelable {
    public String id = "";
    public String nome = "";
    public int scontistica = 0;

    public Sezione() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (id, nome, scontistica);
     * changing one side requires changing the other.
     */
    protected Sezione(Parcel in) {
        id = in.readString();
        nome = in.readString();
        scontistica = in.readInt();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Sezione> CREATOR = new Creator<Sezione>() {
        @Override
        public Sezione createFromParcel(Parcel in) {
            return new Sezione(in);
        }

        @Override
        public Sezione[] newArray(int size) {
            return new Sezione[size];
        }
    };

    public void loadData(JSONArray arr, int i) throws JSONException {
        JSONObject o = arr.getJSONObject(i);
        id = o.getString("ID");
        nome = o.getString("Nome");
        scontistica = o.optInt("Scontistica", 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nome);
        dest.writeInt(scontistica);
    }
}
