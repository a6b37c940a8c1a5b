/*
 * Lets the user pick a delivery time slot for the shared order. The slots are fetched from the
 * service with getOrari and listed by their text. A tap stores the chosen Orario in Utility's
 * order and closes the screen.
 */
package com.lanbevo.citypizza.CityPizza.Orario;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Orario;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrarioActivity extends AppCompatActivity {
    /**
     * Filled in the same order as the adapter's strings, so a list position indexes this list
     * directly.
     */
    private List<Orario> orari = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        getSupportActionBar().setTitle(Utility.mem().getLbl("ORARIO"));

        final ListView listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces any slot that was set before.
                Utility.mem().ordine.orario = orari.get(position);
                finish();
            }
        });

        // The click listener is set before the data arrives; the list stays empty until the reply
        // is parsed.
        Utility.chiama("getOrari", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String RawJsonResponse) {
                Log.i("GINGU", "RESULT:" + RawJsonResponse);
                List<String> valori = new ArrayList<>();
                try {
                    JSONArray pageObject = new JSONArray(RawJsonResponse);
                    for (int i = 0; i < pageObject.length(); i++) {
                        Orario orario = new Orario();
                        orario.loadData(pageObject, i);
                        // Both lists grow together only after a successful loadData, so an item
                        // that fails leaves them aligned.
                        orari.add(orario);
                        valori.add(orario.value);
                    }
                } catch (Exception e) {
                    // On a parse error, the slots read so far are still shown.
                    Log.i("GINGU", "ERRORE: " + e.getMessage());
                }
                listView.setAdapter(new ArrayAdapter<>(OrarioActivity.this, android.R.layout.simple_list_item_1, valori));
            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, String res, Throwable t) {
                // A failed call shows no list and only writes a log line.
                Log.i("GINGU", "ERROR");
            }
        });
    }
}
