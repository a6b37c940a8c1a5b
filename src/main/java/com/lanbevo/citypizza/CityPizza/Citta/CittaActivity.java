/*
 * Shows a bottom-anchored picker of delivery points and stores the tapped one in shared state.
 * onCreate installs the default font, fills the list from one of two lists held by Utility.mem()
 * (chosen by the intent's AlarmClock.EXTRA_MESSAGE), then sets labels. A tap on a row writes that
 * delivery point into Utility.mem().u.puntoConsegna but does not close the screen; only the
 * confirm button calls finish(). Once the window is attached, it is moved to the bottom of the
 * screen and recoloured from the shared colour strings.
 */
package com.lanbevo.citypizza.CityPizza.Citta;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CittaActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is initialised before setContentView, so the default font applies to this layout too.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_citta);

        // The extra is compared with equals() in loadData, so the caller must pass a non-null
        // value; "REGISTRATION" selects the full list, any other value the default list.
        loadData(getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE));
        initView();

        //FORZO LA VISTA VERTICALE QUANDO RUOTO IL TELEFONO
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The portrait lock is requested only below Android O; on O and later the activity
            // follows the device rotation.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    private void initView() {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(Utility.mem().getLbl("SELEZIONACITTA"));

        Button bttConferma = findViewById(R.id.bttCompletato);
        // This label is replaced by "COMPLETATO" in customizzami, which runs from
        // onAttachedToWindow after onCreate, so the user sees the later text.
        bttConferma.setText(Utility.mem().getLbl("CONFERMACITTA"));

        bttConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData(final String qualeLocation) {
        ListView listFilter = findViewById(R.id.listFilter);


        Log.i("APPLOG", qualeLocation);
        Log.i("APPLOG", "" + Utility.mem().punticonsegnaTutti.size());

        // The same test is repeated in the click listener so that the clicked position indexes the
        // same list the adapter displays; changing one branch without the other would select the
        // wrong delivery point.
        if(qualeLocation.equals("REGISTRATION")) {

                listFilter.setAdapter(new CittaAdapter(this, Utility.mem().punticonsegnaTutti, 100, R.layout.citta_list_layout, qualeLocation));
        } else {
            listFilter.setAdapter(new CittaAdapter(this, Utility.mem().punticonsegna, 100, R.layout.citta_list_layout, qualeLocation));

        }

        listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                Log.i("APPLOG", "CLICCATOOO");

                PuntoConsegna ristorante  = (qualeLocation.equals("REGISTRATION")
                        ? Utility.mem().punticonsegnaTutti
                        : Utility.mem().punticonsegna).get(position);
                // Selecting a row only records the choice; the caller reads
                // Utility.mem().u.puntoConsegna after the activity finishes.
                Utility.mem().u.puntoConsegna = ristorante;
            }
        });

    }


    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context lets the ViewPump font interceptor act on every inflated view.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    //Imposta colori e testo di titolo e pulsante
    private void customizzami()  {
        TextView txtTitle = findViewById(R.id.txtTitle);
        // Color.parseColor throws IllegalArgumentException for a malformed colour string; here
        // that is caught by the try block in onAttachedToWindow.
        txtTitle.setTextColor(Color.parseColor(Utility.mem().ColorText));

        Button bttConferma = findViewById(R.id.bttCompletato);
        bttConferma.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        // MULTIPLY tints the existing button background rather than replacing it.
        bttConferma.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        bttConferma.setText((Utility.mem().getLbl("COMPLETATO")));

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {

            View v = getWindow().getDecorView();
            // The decor view's layout parameters are only available once the window is attached,
            // which is why this runs here and not in onCreate.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            getWindowManager().updateViewLayout(v, params);
            customizzami();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }


}
