/*
 * Runs a prize wheel game for the current location. It loads that location's prizes from the web
 * service, spins the wheel image through a chain of rotation animations and lands on a randomly
 * drawn symbol. It then compares that symbol with the loaded prizes, shows a win or loss dialog
 * and reports the spent coins to the service. The wheel table in premiList is fixed at startup,
 * while premiVincentiList is replaced by each prize load. The spin button is disabled during a
 * load and during a spin, and is enabled again by the next successful prize load or by a failed
 * coin update.
 */
package com.lanbevo.citypizza.CityPizza.SpinWheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Location;
import com.lanbevo.citypizza.CityPizza.Model.Premio;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class SpinWheelActivity extends AppCompatActivity {
    /**
     * Fixed wheel table built in initView. A list index is the drawn result, and its giro value is
     * that symbol's offset in degrees on the wheel image.
     */
    public List<Premio> premiList = new ArrayList<Premio>();
    /**
     * Prizes returned by the service for idLocationGame. fillPremi clears and refills this list on
     * every load, and controllaVincita matches against it by symbol.
     */
    public List<Premio> premiVincentiList = new ArrayList<Premio>();
    /**
     * Index into premiList drawn by faiUnoSpin and read when the spin ends, so it must not change
     * while the animation chain runs.
     */
    private int numeroPescato=0;
    /**
     * Lap counter for the animation chain. faiUnoSpin resets it to 0, and runnable raises it up to
     * 12.
     */
    private int quantiGiri=0;
    private String idLocationGame;
    private boolean primaVolta=true;
    /**
     * Location chooser dialog, kept in a field so the location buttons can dismiss it. It is
     * assigned after the buttons are built, but is only read on a click, which happens after
     * show().
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is initialised before setContentView so the Calligraphy interceptor applies the
        // default font to the inflated layout.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_spin_wheel);

        // Default location, used as is when there are no grouped locations to choose from.
        idLocationGame=Utility.mem().location;

        getSupportActionBar().setTitle(Utility.mem().getLbl("TITLESPINWHEEL")+" - Coins: "+Utility.mem().u.coins );
        //INIZIALIZZO LA INTERFACCIA
        initView();

        List<Location> locationGrouped=new Custom().getLocationGrouped();
        // With no grouped locations the prizes load straight away. Otherwise loading waits until
        // the user picks a location in the dialog.
        if (locationGrouped.isEmpty())  loadData();
        else mostraSceltaLocation();

    }

    /**
     * Builds one button per grouped location inside a non-cancelable dialog. A click sets
     * idLocationGame, starts the prize load and closes the dialog, while the negative button
     * closes the whole activity instead.
     */
    private void mostraSceltaLocation() {
        Custom c=new Custom();
        final List<Location> locs=c.getLocationGrouped();
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(24, 0, 24, 0);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (int i=0;i<locs.size();i++) {
            Button bttScelta = new Button(this);
            bttScelta.setText(locs.get(i).name);
            bttScelta.setAllCaps(false);
            bttScelta.setTextColor(Color.parseColor(Utility.mem().ColorBg));
            // MULTIPLY tints the default button background with the configured button color rather
            // than replacing the drawable.
            bttScelta.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

            // Copy of the loop index, because the anonymous listener can only capture an
            // effectively final variable.
            final int idx=i;
            bttScelta.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    idLocationGame= locs.get(idx).id;
                    loadData();  //Carico i premi relativi a quella location...
                    dialog.dismiss();
                }
            });
            layout.addView(bttScelta);
        }

        int colore=Color.parseColor(Utility.mem().ColorBgBtn);
        dialog = new MaterialStyledDialog.Builder(this)
                .setTitle(c.getCustomFont(Utility.mem().getLbl("TITLESELECTLOCATION"),true))
                .setDescription(c.getCustomFont(Utility.mem().getLbl("BODYSELECTLOCATION"),false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(colore)
                .setCancelable(false)
                .setCustomView(layout, 20, 10, 20, 10)
                .setNegativeText(c.getCustomFont(Utility.mem().getLbl("CHIUDI"),true))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // With setCancelable(false), closing the activity is the only way out of
                        // the chooser other than picking a location.
                        SpinWheelActivity.this.finish();
                    }
                })
                .show();

    }


    /**
     * Wraps the base context so the ViewPump interceptor set up in onCreate sees every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }



    private void loadData() {
        // Connectivity only drives a notice here; the request below is built and posted whatever
        // the result.
        if (!Utility.hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        //Leggo dal sito web la lista dei premi...
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();

        // The location and language go in the query string while the POST body stays empty. The
        // response text is expected to be a JSON array of prizes.
        client.post(Utility.mem().urlService+"?action=getPremi&IDLocation=" + idLocationGame+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                Button b=findViewById(R.id.bttLanciaGiro);
                // Enabled before parsing; fillPremi disables the button again if the response is
                // not a valid JSON array. On failure nothing re-enables it, so it stays in the
                // disabled state set by initView or faiUnoSpin.
                b.setEnabled(true);
                fillPremi(responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
            }
        });

    }

    /**
     * Rebuilds premiVincentiList from the JSON response and binds it to the prize list view. An
     * element that Premio.loadData cannot read is logged and skipped, so a partly bad array still
     * yields the good prizes. An empty result hides the spin button, and a non-empty one shows it
     * again.
     */
    private void fillPremi(String responseString) {
        try {
            premiVincentiList.clear();
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Premio p=new Premio();
                    p.loadData(jsonArray, i);
                    premiVincentiList.add(p);
                } catch (Exception ex) {
                    Log.i("CITYPIZZA", "Error parse data" + ex.getMessage()+"  "+ex.getStackTrace());

                }
            }

            // Visibility is handled separately from the enabled state: an empty prize list hides
            // the button even though loadData has already enabled it.
            if (premiVincentiList.size()==0) {
                //SPEGNI IL PULSANTE...
                TextView txt=findViewById(R.id.txtIstruzioniPremi);
                txt.setText(Utility.mem().getLbl("EMPTYPREMI"));

                Button bttLanciaGiro=findViewById(R.id.bttLanciaGiro);
                bttLanciaGiro.setVisibility(View.INVISIBLE);
            } else {
                //ACCENDILO...
                TextView txt=findViewById(R.id.txtIstruzioniPremi);
                txt.setText(Utility.mem().getLbl("SCOPRIPREMI"));

                Button bttLanciaGiro=findViewById(R.id.bttLanciaGiro);
                bttLanciaGiro.setVisibility(View.VISIBLE);
            }


            Log.i("GINUG","QUI ARRIVOOO");
            ListView list = findViewById(R.id.listPremiVincenti);
            // A new adapter is created on every load, so the list always shows the latest
            // premiVincentiList.
            final SpinWheelAdapter adapter=new SpinWheelAdapter(this,premiVincentiList,100,R.layout.premi_list_layout);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("GINGU","CLICCATOOO");
                }
            });
        } catch (Exception ex) {
            Log.i("ERRORE JsonARRAY",ex.getMessage());
            findViewById(R.id.bttLanciaGiro).setEnabled(false);
        }
    }

    /**
     * Sets up the wheel table, the wheel image, both button handlers and the theming, and leaves
     * the spin button disabled until a prize load succeeds.
     */
    private void initView() {

        //Spento finché non arriva la lista dei premi
        Button b=findViewById(R.id.bttLanciaGiro);
        b.setEnabled(false);


        String pathPremi=Utility.mem().baseURL+Utility.mem().ma.getResources().getString(R.string.folder)+"/";
        //Simboli della ruota con i gradi di rotazione corrispondenti
        Premio p=new Premio(); p.symbol="STELLA"; p.giro=0;
        premiList.add(p);

        p=new Premio(); p.symbol="QUADRI"; p.giro=45;
        premiList.add(p);

        p=new Premio(); p.symbol="SMILE"; p.giro=90;
        premiList.add(p);

        p=new Premio(); p.symbol="FARFALLA"; p.giro=135;
        premiList.add(p);

        p=new Premio(); p.symbol="FIORELLINO"; p.giro=180;
        premiList.add(p);

        p=new Premio(); p.symbol="ARCOBALENO"; p.giro=225;
        premiList.add(p);

        p=new Premio(); p.symbol="CUPCAKE"; p.giro=270;
        premiList.add(p);

        p=new Premio(); p.symbol="PALLONCINI"; p.giro=315;
        premiList.add(p);

        ImageView img=findViewById(R.id.imgInterno);
        // The inner wheel image is loaded from the remote folder built from baseURL.
        Picasso.get().load(pathPremi+"wheel_interno.png").into(img);

        final Button bttLancia=findViewById(R.id.bttLanciaGiro);
        bttLancia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faiUnoSpin();
            }
        });

        final Button bttComeFunziona=findViewById(R.id.bttComeFunziona);
        bttComeFunziona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom c=new Custom();
                String msg=Utility.mem().getLbl("COMEFUNZIONADESCR");
                // [TOT] in the label is replaced with the coin cost of one spin.
                msg=msg.replace("[TOT]",Utility.mem().CoinsSpin+"");
                new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                        .setDescription(c.getCustomFont(msg,false))
                        .setTitle(c.getCustomFont(Utility.mem().getLbl("COMEFUNZIONA"),true))
                        .setStyle(Style.HEADER_WITH_ICON)
                        .setCancelable(false)
                        .setIcon(R.drawable.done)
                        .setHeaderColor(R.color.gray)
                        .withDarkerOverlay(true)
                        .setPositiveText(c.getCustomFont(Utility.mem().getLbl("HOCAPITO"),false))
                        .show();
            }
        });

        customizzami();
    }

    /**
     * Checks the balance, locks the spin button, draws the result and starts the animation chain
     * that runnable continues.
     */
    private void faiUnoSpin() {
        // A balance exactly equal to CoinsSpin is enough to play; only a smaller one shows the
        // warning and stops.
        if (Utility.mem().u.coins<Utility.mem().CoinsSpin) {
            Custom c=new Custom();
            new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                    .setDescription(c.getCustomFont(Utility.mem().getLbl("NOCOINSDESCR"),false))
                    .setTitle(c.getCustomFont(Utility.mem().getLbl("NOCOINSTITLE"),true))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setCancelable(false)
                    .setIcon(R.drawable.warning)
                    .setHeaderColor(R.color.warning)
                    .withDarkerOverlay(true)
                    .setPositiveText(c.getCustomFont(Utility.mem().getLbl("HOCAPITO"),false))
                    .show();
            return;
        }

        // Disabled here so a second tap cannot restart the spin. It is enabled again after the
        // coin update, either by its failure handler or by the prize reload that follows success.
        Button b=findViewById(R.id.bttLanciaGiro);
        b.setEnabled(false);

        int min=0;
        int max=premiList.size()-1;
        Random r = new Random();
        // nextInt(max - min + 1) is nextInt(8) for the eight symbols, giving an index from 0 to 7
        // with equal chance.
        numeroPescato = r.nextInt(max - min + 1) + min;

        quantiGiri=0;
        Log.i("GINGU","PESCO:"+numeroPescato);

        ImageView img=findViewById(R.id.imgInterno);
        // Resetting the rotation to 0 makes the final angle depend only on the turns added below,
        // not on where the last spin stopped.
        img.setRotation(0);
        // The 22-degree offset is applied instantly with duration 0. The following 360-degree turn
        // starts the lap chain, and both end actions point to runnable.
        img.animate().rotationBy(22f).withEndAction(runnable).setDuration(0).setInterpolator(new LinearInterpolator()).start();  //Parto dall'offset dei 22 gradi...
        img.animate().rotationBy(360f).withEndAction(runnable).setDuration(100).setInterpolator(new LinearInterpolator()).start();
    }

    /**
     * Called at the end of each rotation. While quantiGiri is below 11 it counts a lap and adds
     * another full turn. At 11 it adds one more turn plus the drawn symbol's giro, and at 12 it
     * ends the spin. Example: a draw of 2 (SMILE, giro 90) gives a last rotation of 90 + 360 = 450
     * degrees, then the check for a win.
     */
    Runnable runnable=new Runnable() {
        public void run() {
            ImageView img=findViewById(R.id.imgInterno);
            if (quantiGiri<11) { quantiGiri++; }
            else if (quantiGiri==11) {
                // This branch raises quantiGiri to 12 and returns before the shared 360-degree
                // line, so the last turn uses the target angle alone.
                int gradi= premiList.get(numeroPescato).giro;
                gradi+=360;
                quantiGiri++;
                img.animate().rotationBy(gradi).withEndAction(runnable).setDuration(200).setInterpolator(new LinearInterpolator()).start();
                return;
            } else {
                ////TERMINE!!! Il pulsante si riaccende quando i coins sono aggiornati
                controllaVincita(); //Controllo se ha vinto
                return;
            }
            img.animate().rotationBy(360f).withEndAction(runnable).setDuration(200).setInterpolator(new LinearInterpolator()).start();
        }
    };

    /**
     * Checks every loaded prize against the drawn symbol and shows a dialog for each match. If
     * several prizes share the symbol, several dialogs open and the id of the last one is sent. It
     * then posts the spend, and on success deducts the coins locally and reloads the prizes.
     */
    private void controllaVincita() {
        String idPremioFinale="";
        Custom c=new Custom();
        boolean cancellabile=false;
        for (int i=0;i<premiVincentiList.size();i++) {
            Log.i("GINGU",premiVincentiList.get(i).symbol+" ==== "+premiList.get(numeroPescato).symbol);
            if (premiVincentiList.get(i).symbol.equals(premiList.get(numeroPescato).symbol)) {
                idPremioFinale=premiVincentiList.get(i).id;
                new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                        .setDescription(c.getCustomFont(Utility.mem().getLbl("HAIVINTOTITLE"),false))
                        .setTitle(c.getCustomFont(premiVincentiList.get(i).title,true))
                        .setStyle(Style.HEADER_WITH_ICON)
                        .setCancelable(cancellabile)
                        .setIcon(R.drawable.done)
                        .setHeaderColor(R.color.pricecolor)
                        .withDarkerOverlay(true)
                        .setPositiveText(c.getCustomFont(Utility.mem().getLbl("OK"),false))
                        .show();
            }
        }

        // An empty id means no prize matched the drawn symbol, so the loss dialog is shown
        // instead.
        if (idPremioFinale.equals("")) {
            new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                    .setDescription(c.getCustomFont(Utility.mem().getLbl("NONHAIVINTO"),false))
                    .setTitle(c.getCustomFont(Utility.mem().getLbl("OHNO"),true))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setCancelable(cancellabile)
                    .setIcon(R.drawable.done)
                    .setHeaderColor(R.color.gray)
                    .withDarkerOverlay(true)
                    .setPositiveText(c.getCustomFont(Utility.mem().getLbl("OK"),false))
                    .show();
        }

        //Aggiorno il coins, tolgo i coins della partita spendendo il gettone
        if (!Utility.hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        //Invio al sito web i coins spesi e l'eventuale premio vinto...
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        // The body carries the user token, the coin cost and the won prize id, which is an empty
        // string after a loss.
        params.add("token", Utility.mem().u.token);
        params.add("coins", Utility.mem().CoinsSpin+"");  //Coins spesi per la partita
        params.add("idpremio",idPremioFinale); //se si è vinto un premio dice l'id del premio.

        client.post(Utility.mem().urlService+"?action=updateCoins&IDLocation=" + idLocationGame+ "&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                //Scalo i coins spesi
                Utility.mem().u.coins=Utility.mem().u.coins-Utility.mem().CoinsSpin;
                getSupportActionBar().setTitle(Utility.mem().getLbl("TITLESPINWHEEL")+" - Coins: "+Utility.mem().u.coins );
                // The reload refreshes the prize list and enables the spin button again.
                loadData();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
                // After a failed update the balance is left unchanged and the button is simply
                // enabled again so the user can retry.
                Button b=findViewById(R.id.bttLanciaGiro);
                b.setEnabled(true);
            }
        });
    }


    /**
     * Applies the configured colors and fonts to the status bar, action bar, both buttons and the
     * instructions text. The color strings go through Color.parseColor, which throws on a value it
     * cannot parse.
     */
    private void customizzami() {
        // setStatusBarColor only exists from Lollipop onward, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for it to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        Button bttLancia=findViewById(R.id.bttLanciaGiro);
        bttLancia.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        bttLancia.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        // [NUM] in the label is replaced with the coin cost, so the button shows the price of one
        // spin.
        bttLancia.setText(Utility.mem().getLbl("GIOCAPERBTT").replace("[NUM]",Utility.mem().CoinsSpin+""));


        Button bttCome=findViewById(R.id.bttComeFunziona);
        bttCome.setTextColor(Color.parseColor("#333333"));
        bttCome.getBackground().setColorFilter(Color.parseColor("#FEFEFE"), PorterDuff.Mode.MULTIPLY);
        bttCome.setText(Utility.mem().getLbl("COMEFUNZIONA"));
        TextView txtIstru=findViewById(R.id.txtIstruzioniPremi);
        txtIstru.setText(Utility.mem().getLbl("SCOPRIPREMI"));

        Custom c=new Custom();
        c.setCustomActionBar(getSupportActionBar());
        c.setFontButton(findViewById(R.id.bttLanciaGiro),true,22,true);
        c.setFontButton(findViewById(R.id.bttComeFunziona),true,22,true);

        //Font per il titolo premi.
        c.setFontText(findViewById(R.id.txtIstruzioniPremi),true,18);

    }
}
