/*
 * Sends a query to the getResourceList service together with the current menu code, then turns the
 * JSON array reply into Pietanza objects held in the shared pietanze field and shows them in the
 * list. Tapping a row passes the matching object to scegli. For category rows (TipoProdotto "C"),
 * scegli opens the product list screen, and for every other row it opens the detail screen. The
 * click handler reads pietanze by position, so the list and the adapter must stay built over the
 * same list, which is why the adapter is rebuilt after each reply.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Searches items by name; ProdottiSempliceiActivity reuses its list for a category's products.
 */
public class CercaPietanzaActivity extends AppCompatActivity {
    /**
     * Filled by caricaPietanze and indexed by onItemClick; it is protected so that the subclass's
     * category request fills the same list.
     */
    protected List<Pietanza> pietanze = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerca_pietanza);

        final EditText edtCerca = findViewById(R.id.edtCerca);
        Button bttCerca = findViewById(R.id.bttCerca);
        bttCerca.setText(Utility.mem().getLbl("CERCA"));
        bttCerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams rp = new RequestParams();
                // Each click builds fresh params, so only the current text is sent. An empty box
                // still sends a request with an empty query.
                rp.add("searchQuery", edtCerca.getText().toString());
                caricaPietanze(rp);
            }
        });

        ((ListView) findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pietanze directly because the adapter was built over this same
                // list.
                scegli(pietanze.get(position));
            }
        });
    }

    // Come nella griglia del menu, una categoria (TipoProdotto "C") apre i suoi prodotti.
    protected void scegli(Pietanza pietanza) {
        // The return below keeps a category row from also opening the detail screen.
        if (pietanza.TipoProdotto.equals("C")) {
            Intent intent = new Intent(this, ProdottiSempliceiActivity.class);
            intent.putExtra("Pietanza", pietanza);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, PietanzaDetailActivity.class);
        // PietanzaDetailActivity reads the item back under this same EXTRA_MESSAGE key.
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, pietanza);
        startActivity(intent);
    }

    protected void caricaPietanze(RequestParams rp) {
        // Added here rather than by callers, so both the name search and the subclass's category
        // request are scoped to Utility.mem().currentTipoMenu.
        rp.add("Codice", Utility.mem().currentTipoMenu);
        Utility.chiama("getResourceList", rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String RawJsonResponse) {
                Log.i("GINGU", "RESULT:" + RawJsonResponse);
                // Cleared before parsing so that a new reply replaces the earlier results instead
                // of appending to them.
                pietanze.clear();
                try {
                    JSONArray pageObject = new JSONArray(RawJsonResponse);
                    for (int i = 0; i < pageObject.length(); i++) {
                        Pietanza pietanza = new Pietanza();
                        pietanza.loadData(pageObject, i);
                        pietanze.add(pietanza);
                    }
                } catch (Exception e) {
                    // A parse error is only logged. Rows parsed before it stay in pietanze, and
                    // the adapter built next still shows them.
                    Log.i("GINGU", "ERRORE: " + e.getMessage());
                }
                ((ListView) findViewById(R.id.listView)).setAdapter(new PietanzeListAdapter(CercaPietanzaActivity.this, pietanze, 0, R.layout.pietanze_list_layout, ""));
            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, String res, Throwable t) {
                // On failure pietanze and the adapter are left as they were, so the previous
                // results stay on screen.
                Log.i("GINGU", "ERROR");
            }
        });
    }
}
