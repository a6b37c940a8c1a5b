/*
 * Collects registration data and a delivery point, then hands them to User.registrati. On creation
 * it localizes the labels, fetches the delivery points into Utility.mem().punticonsegnaTutti and
 * wires a button that opens CittaActivity with a "REGISTRATION" marker. When the user comes back,
 * onResume shows the point now set on the shared user. Registering copies the text fields onto
 * that same shared User, so the chosen point goes along with them, while the password is passed
 * separately.
 */
package com.lanbevo.citypizza.CityPizza.Utente;

import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Citta.CittaActivity;
import com.lanbevo.citypizza.CityPizza.Core.User;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;

public class RegistratiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrati);
        setTitle(Utility.mem().getLbl("REGISTRATIBTT"));
        new Custom().sistemaVistaRegister(this);
        // The two arrays are parallel: campi[i] gets the label for chiavi[i], so both must keep
        // the same length and order.
        int[] campi = {R.id.edtNome, R.id.edtCognome, R.id.edtEmail, R.id.edtPassword, R.id.edtPhone, R.id.edtAddress};
        String[] chiavi = {"NOME", "COGNOME", "EMAIL", "PASSWORD", "PHONE", "ADDRESS"};
        for (int i = 0; i < campi.length; i++) {
            ((EditText) findViewById(campi[i])).setHint(Utility.mem().getLbl(chiavi[i]) + "...");
        }
        findViewById(R.id.bttPuntoConsegna).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistratiActivity.this, CittaActivity.class);
                // The "REGISTRATION" marker goes under EXTRA_MESSAGE, the key CittaActivity
                // receives it by.
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, "REGISTRATION");
                startActivity(intent);
            }
        });
        Button bttRegistrati = findViewById(R.id.bttRegistrati);
        bttRegistrati.setText(Utility.mem().getLbl("REGISTRATIBTT"));
        bttRegistrati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrati();
            }
        });
        // The request is asynchronous; punticonsegnaTutti keeps its previous content until the
        // reply arrives.
        caricaPuntiConsegna();
    }

    @Override
    protected void onResume() {
        // Runs on first display as well as when CittaActivity closes, so the button label is set
        // in both cases.
        super.onResume();
        // Mostra il punto di consegna scelto in CittaActivity.
        User u = Utility.mem().u;
        // Both a missing point and one with an empty name fall back to the SCEGLIPUNTOCONSEGNA
        // prompt.
        boolean scelto = u.puntoConsegna != null && !u.puntoConsegna.nome.equals("");
        ((Button) findViewById(R.id.bttPuntoConsegna)).setText(scelto ? u.puntoConsegna.nome : Utility.mem().getLbl("SCEGLIPUNTOCONSEGNA"));
    }

    private String testo(int id) {
        // Reads a field's current text; an empty field yields an empty string.
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void registrati() {
        // The fields are written onto the shared user in place before the call, so they stay there
        // whatever registrati then does.
        User u = Utility.mem().u;
        u.nome = testo(R.id.edtNome);
        u.cognome = testo(R.id.edtCognome);
        u.email = testo(R.id.edtEmail);
        u.phone = testo(R.id.edtPhone);
        u.address = testo(R.id.edtAddress);
        // The password is passed only as an argument, never stored on the user. The activity is
        // passed too; the test expects it to be finishing after a successful registration.
        u.registrati(testo(R.id.edtPassword), this);
    }

    private void caricaPuntiConsegna() {
        Utility.chiama("getPuntiConsegna", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                Log.i("GINGU", "RESULT:" + responseStr + Utility.mem().urlService);
                try {
                    JSONArray jsonArr = new JSONArray(responseStr);
                    // Cleared only after the reply parses as an array, so a malformed reply keeps
                    // the previous list; a failure partway through the loop leaves a partial one.
                    Utility.mem().punticonsegnaTutti.clear();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        PuntoConsegna p = new PuntoConsegna();
                        // Each element must carry string keys ID and Nome; a missing key throws
                        // and ends the loop.
                        p.id = jsonArr.getJSONObject(i).getString("ID");
                        p.nome = jsonArr.getJSONObject(i).getString("Nome");
                        Utility.mem().punticonsegnaTutti.add(p);
                    }
                } catch (Exception ecc) {
                    Log.i("GINGU", "ERROR" + ecc.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // On failure the shared delivery point list is left untouched.
                Log.i("GINGU", "ERROR");
            }
        });
    }
}
