/*
 * Holds the build's module switches and the registration request. getModulo reads the enabled
 * module names from a string array resource once, then answers by set membership. registraUtente
 * posts the new user's fields through Utility.chiama and, when the reply logs the user in, closes
 * the calling screen and selects the account tab.
 */
package com.lanbevo.citypizza.CityPizza.Core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CityGram {
    // Moduli attivi del flavour (res/values/moduli.xml), letti al primo uso.
    public static Set<String> moduli;

    public static boolean getModulo(String nome) {
        if (moduli == null) {
            // The resources come from the MainActivity stored in Utility, so that activity must
            // have been created before the first call.
            moduli = new HashSet<String>(Arrays.asList(Utility.mem().ma.getResources().getStringArray(R.array.moduli)));
        }
        return moduli.contains(nome);
    }

    public void registraUtente(User u, String pass, final Context context) {
        RequestParams rp = new RequestParams();
        rp.add("nome", u.nome);
        rp.add("cognome", u.cognome);
        rp.add("email", u.email);
        rp.add("password", pass);
        rp.add("phone", u.phone);
        rp.add("address", u.address);
        rp.add("datanascita", u.datanascita);
        // Without a delivery point, an empty id is sent.
        rp.add("IDPuntoConsegna", u.puntoConsegna != null ? u.puntoConsegna.id : "");
        Utility.chiama("registraUtente", rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", "REGISTRAZIONE:" + responseString);
                if (Utility.mem().accedi(responseString, context)) {
                    // Only an Activity can be finished; for any other context the tab switch still
                    // happens.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    Utility.mem().ma.cambiaFragment(R.id.navigation_account);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }
}
