/*
 * Sets up an invitation screen whose texts come from Utility.mem().getLbl. When the button is
 * pressed, it opens a messaging app addressed to the typed number, with the invitation text
 * already filled in.
 */
package com.lanbevo.citypizza.CityPizza.Utente;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.R;

public class InvitaAmicoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invita_amico);
        setTitle(Utility.mem().getLbl("INVITAAMICOSMS"));
        ((TextView) findViewById(R.id.txtTitle)).setText(Utility.mem().getLbl("INVITAAMICODESCR"));
        final EditText edtNumero = findViewById(R.id.edtNumero);
        // The hint is the localized phone label followed by an ellipsis.
        edtNumero.setHint(Utility.mem().getLbl("PHONE") + "...");
        Button bttInvita = findViewById(R.id.bttInvita);
        bttInvita.setText(Utility.mem().getLbl("INVITA"));
        bttInvita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apre l'app degli SMS verso il numero, con il testo d'invito già scritto.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + edtNumero.getText().toString()));
                // sms_body is the extra that messaging apps read for the prefilled text. The
                // number goes into the smsto URI as typed, with no validation.
                intent.putExtra("sms_body", Utility.mem().getLbl("TESTOINVITOSMS"));
                // startActivity throws when no installed app handles smsto. The exception is only
                // logged, so the screen stays open.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.i("GINGU", "SMS: " + e.getMessage());
                }
            }
        });
    }
}
