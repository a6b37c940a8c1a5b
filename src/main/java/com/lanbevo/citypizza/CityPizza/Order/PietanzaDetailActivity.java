/*
 * Shows one item received under EXTRA_MESSAGE and lets the user pick a quantity with minus and
 * plus buttons. On confirm it stores that quantity on the item, appends the item to the shared
 * order in Utility.mem() and closes. The quantita field holds the current count, and
 * cambiaQuantita changes it and the text that shows it.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

public class PietanzaDetailActivity extends AppCompatActivity {
    private Pietanza pietanza;
    private int quantita;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pietanza_detail);

        pietanza = (Pietanza) getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        ((TextView) findViewById(R.id.txtNome)).setText(pietanza.value);
        ((TextView) findViewById(R.id.txtDescrizione)).setText(pietanza.descrizione);
        ((TextView) findViewById(R.id.txtPrezzo)).setText(Utility.getPriceFormat(pietanza.price));

        // The count starts at the item's minimum orderable amount.
        cambiaQuantita(pietanza.MinOrdinabile);
        findViewById(R.id.bttMeno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at MinOrdinabile: with a minimum of 2 and a count of 2, pressing minus
                // keeps 2.
                cambiaQuantita(Math.max(pietanza.MinOrdinabile, quantita - 1));
            }
        });
        findViewById(R.id.bttPiu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper limit in this code.
                cambiaQuantita(quantita + 1);
            }
        });

        Button bttAggiungi = findViewById(R.id.bttAggiungi);
        bttAggiungi.setText(Utility.mem().getLbl("AGGIUNGI"));
        bttAggiungi.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        bttAggiungi.setBackgroundColor(Color.parseColor(Utility.mem().ColorBgBtn));
        bttAggiungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen count is written onto the item before it joins the order, so the
                // order entry carries it.
                pietanza.quantita = quantita;
                Utility.mem().ordine.pietanze.add(pietanza);
                finish();
            }
        });
    }

    /**
     * Called for the initial value and on every button press, so the field and the displayed
     * number change together.
     */
    private void cambiaQuantita(int nuova) {
        quantita = nuova;
        ((TextView) findViewById(R.id.txtQuantita)).setText("" + quantita);
    }
}
