/*
 * Lists the dishes in the shared order with their quantity and line price, then shows the order
 * total below the list, preceded by the coupon code when one is applied. Line prices and the total
 * both go through Utility.getPriceFormat, and the labels and text color come from the shared
 * Utility instance.
 */
package com.lanbevo.citypizza.CityPizza.Carrello;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        getSupportActionBar().setTitle(Utility.mem().getLbl("CARRELLO"));

        Ordine ordine = Utility.mem().ordine;
        List<String> righe = new ArrayList<>();
        for (Pietanza pietanza : ordine.pietanze) {
            // Each row reads like "2 x name   € 12,00": the line price is unit price times
            // quantity, so 6.00 at quantity 2 gives 12.00.
            righe.add(pietanza.quantita + " x " + pietanza.value + "   " + Utility.getPriceFormat(pietanza.price * pietanza.quantita));
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, righe));

        // The total already has the coupon taken off.
        String totale = Utility.mem().getLbl("TOTALE") + " " + Utility.getPriceFormat(ordine.calcolaPrice(true, false));
        if (ordine.coupon != null) {
            // The coupon label and code go on a first line, with the total under it.
            totale = Utility.mem().getLbl("COUPON") + " " + ordine.coupon.code + "\n" + totale;
        }
        TextView txtInfo = findViewById(R.id.txtInfo);
        txtInfo.setText(totale);
        txtInfo.setTextColor(Color.parseColor(Utility.mem().ColorText));
    }
}
