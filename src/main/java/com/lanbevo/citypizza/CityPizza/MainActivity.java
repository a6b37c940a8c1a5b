/*
 * Hosts the bottom navigation and swaps the content shown under it. Startup stores the activity in
 * Utility so that the shared helpers can reach resources and dialogs, styles the tab bar through
 * Custom, then selects the home tab. Selecting a tab, by touch or through cambiaFragment, runs
 * mostra: the account tab loads AccountFragment, the orders tab opens OrderActivity, and any other
 * tab inflates a home layout supplied by Custom. When the CROSSSELLING module is on, the menu
 * screen first receives the sections that the service returns.
 */
package com.lanbevo.citypizza.CityPizza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Sezione;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.ui.Account.AccountFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before anything that calls Utility helpers relying on ma, such as getLbl
        // or chiama.
        Utility.mem().ma = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        Custom c = new Custom();
        c.setNavigationTypeface(navView);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navView.getChildAt(0);
        // Each tab item gets its icon from Custom by its menu item id.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            c.setIconMenu(itemView.getItemData().getItemId(), itemView);
        }
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                mostra(item.getItemId());
                // Il menu si apre in una sua schermata: la scheda selezionata resta quella di prima.
                return item.getItemId() != R.id.navigation_ordini;
            }
        });
        // This goes through the listener, so the home content is built by mostra just as it is on
        // a tap.
        cambiaFragment(R.id.navigation_home);
    }

    /**
     * setSelectedItemId triggers the selection listener, so this both highlights the tab and runs
     * mostra for it.
     */
    public void cambiaFragment(int id) {
        ((BottomNavigationView) findViewById(R.id.nav_view)).setSelectedItemId(id);
    }

    private void mostra(int id) {
        if (id == R.id.navigation_ordini) {
            apriMenu();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FrameLayout contenitore = findViewById(R.id.container);
        Fragment attuale = fm.findFragmentById(R.id.container);
        if (attuale != null) {
            // commitNow removes the old fragment at once, before the container's views are cleared
            // and the new content is added.
            fm.beginTransaction().remove(attuale).commitNow();
        }
        // Clears the views inflated directly for home, which the fragment manager does not track.
        contenitore.removeAllViews();
        if (id == R.id.navigation_account) {
            fm.beginTransaction().replace(R.id.container, new AccountFragment()).commitNow();
        } else {
            Custom c = new Custom();
            // The layout is inflated straight into the container with attach set to true, then
            // Custom initializes its views.
            getLayoutInflater().inflate(c.getCustomFragment("HOME"), contenitore, true);
            c.initCustomViewHome();
        }
    }

    // Con il cross-selling il menu riceve le sezioni che il servizio elenca per il codice CROSSSELLING.
    private void apriMenu() {
        final Intent intent = new Intent(this, OrderActivity.class);
        // Without the module, the menu opens at once with no extra.
        if (!CityGram.getModulo("CROSSSELLING")) {
            startActivity(intent);
            return;
        }
        RequestParams rp = new RequestParams();
        rp.add("Codice", "CROSSSELLING");
        Utility.chiama("getTipiAlimenti", rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", "CROSSSELLING:" + responseString);
                ArrayList<Sezione> sezioni = new ArrayList<Sezione>();
                try {
                    JSONArray pageObject = new JSONArray(responseString);
                    for (int i = 0; i < pageObject.length(); i++) {
                        Sezione sezione = new Sezione();
                        sezione.loadData(pageObject, i);
                        sezioni.add(sezione);
                    }
                } catch (Exception e) {
                    // A parse error keeps the sections read so far, and the screen opens with that
                    // partial or empty list.
                    Log.i("GINGU", "ERRORE: " + e.getMessage());
                }
                // Sezione is Parcelable, so the list travels in the intent under this key.
                intent.putParcelableArrayListExtra("arrSezioniCrosselling", sezioni);
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                // When the call fails, the menu still opens, without the sections extra.
                startActivity(intent);
            }
        });
    }
}
