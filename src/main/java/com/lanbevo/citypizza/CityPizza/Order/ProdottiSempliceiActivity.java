/*
 * Reuses the search screen to list the products of a category passed under the "Pietanza" extra.
 * It hides the search bar, titles the screen with the category name and requests items by
 * IDCategory. A tap adds the product straight to the order.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

/**
 * The products of a category item (TipoProdotto "C"): the search list without its search bar.
 */
public class ProdottiSempliceiActivity extends CercaPietanzaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets the layout that contains llCerca and the
        // list.
        super.onCreate(savedInstanceState);
        findViewById(R.id.llCerca).setVisibility(View.GONE);

        Pietanza categoria = (Pietanza) getIntent().getSerializableExtra("Pietanza");
        getSupportActionBar().setTitle(categoria.value);

        RequestParams rp = new RequestParams();
        rp.add("IDCategory", categoria.id);
        caricaPietanze(rp);
    }

    @Override
    protected void scegli(Pietanza pietanza) {
        // No detail screen here: the quantity is fixed at the minimum orderable amount, and then
        // the item is appended and the screen closes.
        pietanza.quantita = pietanza.MinOrdinabile;
        Utility.mem().ordine.pietanze.add(pietanza);
        finish();
    }
}
