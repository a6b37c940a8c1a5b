/*
 * Shows an ordering screen. It loads the menu's sections and then their items from the service,
 * and lists them in a GridView, either as a grid of sections or as a list of items. A cart bar at
 * the bottom shows the quantity, the price and any automatic coupon. onCreate picks the standard,
 * kiosk or AXON layout, fetches the user's coins and credit, and wires the views in initView. It
 * then starts loadTipiAlimenti: its success handler fills sezioni and only then calls loadData,
 * whose handler fills pietanze and calls riempiLista. The order lives in Utility.mem().ordine and
 * is shared with other screens; onResume picks up changes to it once items have loaded, and with
 * navType CROSSSELLING each instance shows one cross-selling section that showCrosselling chains
 * to the next.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.BuildConfig;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.CouponItem;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.Model.Sezione;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.UrlExt.UrlExternalActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {

    private ProgressDialog dialog;

    /**
     * Cross-selling sections to walk through in order. An intent carrying this key replaces the
     * list, and showCrosselling forwards it to the next screen.
     */
    public ArrayList<Sezione> arrSezioniCrosselling = new ArrayList<Sezione>();
    /**
     * Index into arrSezioniCrosselling of the section this instance shows. -1 means none, so
     * showCrosselling starts from index 0; an intent carrying the key replaces it.
     */
    private Integer crtNavTypePos = -1;

    /**
     * Item adapter, created on the first item-mode call of riempiLista and reused afterwards, so
     * the AXON or standard row layout chosen then stays for the life of the activity.
     */
    private PietanzeListAdapter tlaPiet;
    private PietanzeListAdapter tlaBev;
    /**
     * Section adapter, rebuilt on every riempiLista call made in section view.
     */
    private SezioniListAdapter slaPiet;

    public List<Sezione> sezioni = new ArrayList<Sezione>();
    public List<Sezione> sezioniBevande = new ArrayList<Sezione>();
    /**
     * Items of the current listing. fillPietanze only appends, so whoever starts a new load must
     * clear it first, as the section click does.
     */
    public List<Pietanza> pietanze = new ArrayList<Pietanza>();
    public List<Pietanza> bevande = new ArrayList<Pietanza>();
    /**
     * Start position in pietanze of each run of items sharing a section, indexed by the button's
     * order in the horizontal strip.
     */
    public List<Integer> idxSezioni = new ArrayList<Integer>();

    /**
     * Grid position that riempiLista restores. It is set when an item opens its detail screen and
     * reset to 0 when the segmented control changes.
     */
    int lastPositionScroll = 0;

    private Integer crtSection;

    /**
     * True while the grid shows sections rather than items. It only has effect when the
     * VISTASEZIONI module is on and navType is empty.
     */
    private Boolean isSectionView = true;

    /**
     * Empty for the normal screen and "CROSSSELLING" for a cross-selling step. It is compared
     * throughout to switch views and click behaviour.
     */
    private String navType = "";

    /**
     * Reads the navigation extras before anything else, because loadData and the view setup depend
     * on navType and crtNavTypePos. It then sets the layout and starts the chained loads;
     * setContentView must come before initView and the helpers, since they look views up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent itn = getIntent();

        if (itn.hasExtra("navType")) {
            navType = itn.getStringExtra("navType");
        }

        if (itn.hasExtra("crtNavTypePos")) {
            // The -100 default only applies if the stored extra is not an int, since hasExtra was
            // checked first.
            crtNavTypePos = itn.getIntExtra("crtNavTypePos", -100);
        }

        if (itn.hasExtra("arrSezioniCrosselling")) {
            arrSezioniCrosselling = itn.getParcelableArrayListExtra("arrSezioniCrosselling");
        }


        // ViewPump is initialised before the views are inflated.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Kiosk layouts are chosen from string resources read through Utility.mem().ma. Any
        // exception in this block, such as a missing resource or a null ma, falls back to the
        // standard layout with the action bar hidden.
        try {
            if (Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")) {
                if (Utility.mem().ma.getResources().getString(R.string.kioskType)!=null && Utility.mem().ma.getResources().getString(R.string.kioskType).equals("AXON")) {
                    setContentView(R.layout.activity_order_axon);
                    sistemaVistaAxon();
                } else {
                    setContentView(R.layout.activity_order_kiosk);
                    sistemaVistaKiosk();
                }
            } else {
                setContentView(R.layout.activity_order);
                getSupportActionBar().hide();
            }
        } catch(Exception e) {
            setContentView(R.layout.activity_order);
            getSupportActionBar().hide();
        }

        // The user-details response only updates the cached user and touches no views, so it may
        // arrive in any order relative to the menu loads.
        caricaDettagliUtente();

        // The standard layout hides the action bar, so this title is only visible in the kiosk
        // layouts.
        getSupportActionBar().setTitle(Utility.mem().locationName);

        initView();

        // Starts the section request. Its success handler triggers the item request, so both lists
        // are filled before riempiLista first runs from fillPietanze.
        loadTipiAlimenti();

    }

    /**
     * Refreshes the logged-in user's coin count and credit from the service. A missing connection
     * only shows a message and the code goes on. Without a logged-in user it returns before
     * posting.
     */
    private void caricaDettagliUtente() {
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }


        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams rp = new RequestParams();
        if (Utility.mem().getUserLogged(Utility.mem().ma)==null) return;

        rp.add("token", Utility.mem().getUserLogged(Utility.mem().ma).token);
        // With the CASHBACK module the request adds the credit-expiry flag and the current
        // location; otherwise the location is sent empty.
        if (CityGram.getModulo("CASHBACK")) {
            rp.add("usaScadenzaCredito", "1");
            rp.add("IDLocation", Utility.mem().location);
        } else {
            rp.add("IDLocation", "");
        }

        client.post(Utility.mem().urlService+"?action=getUser", rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String RawJsonResponse) {
                Log.i("GINGU", "RESULT:" + RawJsonResponse + Utility.mem().urlService);

                try {
                    JSONArray pageObject = new JSONArray(RawJsonResponse);

                    // Only the first row is read. TotCoins must parse as an int and TotCredito as
                    // a double. A parse failure stops the update at that field and is logged, so
                    // coins may already be updated when credit fails.
                    if (pageObject.length() > 0) {
                        Utility.mem().getUserLogged(Utility.mem().ma).coins=Integer.parseInt(pageObject.getJSONObject(0).getString("TotCoins"));

                        Utility.mem().getUserLogged(Utility.mem().ma).credito=Double.parseDouble(pageObject.getJSONObject(0).getString("TotCredito"));

                    }
                }
                catch (Exception jexc) {
                    Log.i("ERRORE JsonARRAY", jexc.getMessage());
                }


            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }



        });


    }

    /**
     * Only kiosk mode inflates a menu; true is returned either way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getResources().getString(R.string.kioskMode)!=null && getResources().getString(R.string.kioskMode).equals("1")) {
            getMenuInflater().inflate(R.menu.menukiosk, menu);
            Log.i("GINGU", "SONO IN CREATE");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closing the screen is the only item handled here; anything else goes to the default
        // handling.
        if (id == R.id.item_chiudi) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the header widgets and narrows the cart bar with fixed margins of 200 pixels on each
     * side and 55 at the bottom. The steps are identical to sistemaVistaKiosk, so a change to one
     * is not carried to the other. It must run after setContentView because it finds views by id.
     */
    private void sistemaVistaAxon() {
        findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgTempo).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgSearch).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);
        findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtInfoOrario).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);

        View cart = findViewById(R.id.viewCart);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)cart.getLayoutParams();
        marginParams.leftMargin = 200;
        marginParams.rightMargin=200;
        marginParams.bottomMargin=55;
        cart.setLayoutParams(marginParams);
    }

    /**
     * Same steps as sistemaVistaAxon, applied to the other kiosk layout.
     */
    private void sistemaVistaKiosk() {
        findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgTempo).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgSearch).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);
        findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtInfoOrario).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);

        View cart = findViewById(R.id.viewCart);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)cart.getLayoutParams();
        marginParams.leftMargin = 200;
        marginParams.rightMargin=200;
        marginParams.bottomMargin=55;
        cart.setLayoutParams(marginParams);
    }

    /**
     * Applies the configured colours and fonts to the header and cart views. Every colour is a
     * string in Utility.mem() passed to Color.parseColor, which throws IllegalArgumentException on
     * a value it cannot parse, so the configuration must hold valid colour strings.
     */
    private void customizzami() {
        // Colouring the status bar needs API 21; older devices only get the action bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));


        TextView txtInfoOrario = findViewById(R.id.txtInfoOrario);
        txtInfoOrario.setBackgroundColor(Color.parseColor(Utility.mem().ColorTabBar));
        txtInfoOrario.setTextColor(Color.parseColor(Utility.mem().ColorBg));

        TextView txtConsegna = findViewById(R.id.txtConsegna);
        txtConsegna.setTextColor(Color.parseColor(Utility.mem().ColorText));

        TextView txtAttesa = findViewById(R.id.txtAttesa);
        txtAttesa.setTextColor(Color.parseColor(Utility.mem().ColorText));

        TextView label = findViewById(R.id.txtTitle);
        label.setTextColor(Color.parseColor(Utility.mem().ColorTabBar));

        Button bttCambiaOra = findViewById(R.id.bttCambiaOra);
        bttCambiaOra.setTextColor(Color.parseColor(Utility.mem().ColorBgBtn));
        bttCambiaOra.setText(Utility.mem().getLbl("CAMBIA"));

        Custom cstmFont = new Custom();
        cstmFont.setFontText(txtConsegna, true, 14);
        cstmFont.setFontText(txtAttesa, false, 14);
        cstmFont.setFontTextLeaveColor(txtInfoOrario, false, 12);

        cstmFont.setFontButton(bttCambiaOra, true, 16, true);

        cstmFont.setFontTextLeaveColor(findViewById(R.id.txtVediCarrello), true, 20);
        cstmFont.setFontTextLeaveColor(findViewById(R.id.txtQuantCart), true, 20);
        cstmFont.setFontTextLeaveColor(findViewById(R.id.txtPrice), true, 20);

        cstmFont.setFontText(label, true, 35);

        if (Utility.mem().ma.getResources().getString(R.string.kioskType)!=null && Utility.mem().ma.getResources().getString(R.string.kioskType).equals("AXON")) {
            findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtInfoOrario).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Wraps the base context so the ViewPump interceptor configured in onCreate can apply the
     * Calligraphy default font to inflated views.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Runs after onCreate and on every return from the detail, search, time or cart screens. It
     * refreshes the list, the cart, the time label and the header texts from the shared state in
     * Utility.mem().
     */
    protected void onResume() {
        super.onResume();

        // finish() does not return, so the rest of this method still runs before the activity
        // closes.
        if (Utility.mem().riavvolgi) {
            finish();
        }

        // Skipped while pietanze is empty, as on the first resume before the item response
        // arrives. On later returns it picks up changes made to the order on other screens.
        if (pietanze.size()>0) {
            riempiLista();
            costruisciCart();
        }

        TextView txtAttesa = findViewById(R.id.txtAttesa);
        txtAttesa.setText(Utility.mem().testoAttesa);

        costruisciOrario();

        // Menu types other than empty, APP and BUSINESS, with the LIDO module off, switch the
        // header to the contactless texts and hide the time-change button. costruisciCart uses the
        // same test, also excluding the BUSINESS module, to choose its cart label.
        if (!Utility.mem().currentTipoMenu.equals("") && !Utility.mem().currentTipoMenu.equals("APP")
                && !(Utility.mem().currentTipoMenu.equals("BUSINESS")) && !CityGram.getModulo("LIDO")) {
            TextView txtConsegna = findViewById(R.id.txtConsegna);
            txtConsegna.setText(Utility.mem().getLbl("TITLECONTACTLESS"));

            txtAttesa.setText(Utility.mem().getLbl("DESCRCONTACTLESS"));

            TextView txtInfoOrario = findViewById(R.id.txtInfoOrario);
            txtInfoOrario.setText(Utility.mem().getLbl("SUBTITLECONTACTLESS"));

            ImageView imgTempo = findViewById(R.id.imgTempo);
            imgTempo.setImageResource(R.drawable.posate);

            Button bttCambiaOra = findViewById(R.id.bttCambiaOra);
            bttCambiaOra.setVisibility(View.INVISIBLE);
        }

        // A cross-selling step shows only the title and the items. The icons are shrunk to 1 pixel
        // wide so they take no room, and the strip of section buttons is collapsed to zero height.
        if (navType.equals("CROSSSELLING")) {
            findViewById(R.id.imgTempo).setVisibility(View.INVISIBLE);
            findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
            findViewById(R.id.imgSearch).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp = findViewById(R.id.imgTempo).getLayoutParams();
            lp.width = 1;
            findViewById(R.id.imgTempo).setLayoutParams(lp);
            lp = findViewById(R.id.imgSearch).getLayoutParams();
            lp.width = 1;
            findViewById(R.id.imgSearch).setLayoutParams(lp);

            ((TextView) findViewById(R.id.txtConsegna)).setTextColor(Color.parseColor(Utility.mem().ColorTabBar));

            ((TextView) findViewById(R.id.txtTitle)).setText(Html.fromHtml("<br/>"+Utility.mem().getLbl("Potresti aver bisogno anche di...")+"<br/><small>"+Utility.mem().getLbl("Tocca e aggiungi al carrello")+"</small>"));
            ((TextView) findViewById(R.id.txtTitle)).setTextSize(18);

            findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);

            ViewGroup.LayoutParams layoutParams = findViewById(R.id.horizontalScrollView).getLayoutParams();
            layoutParams.height = 0;
            findViewById(R.id.horizontalScrollView).setLayoutParams(layoutParams);
        }

    }

    /**
     * Loads the sections for the current menu type, or for the cross-selling code. Both section
     * lists are cleared first, so a reload does not duplicate entries.
     */
    private void loadTipiAlimenti() {
        sezioni.clear();
        sezioniBevande.clear();

        String Codice = Utility.mem().currentTipoMenu;

        if (navType.equals("CROSSSELLING")) {
            Codice = "CROSSSELLING";
        }

        // Without connectivity a message is shown, but the request is still posted and its failure
        // is only logged.
        if (!Utility.hasConnectivity(this, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams rp = new RequestParams();
        rp.add("IDTypeService", "");
        rp.add("start", "0");
        // start 0 and limit 1000 ask for a single page of up to 1000 rows.
        rp.add("limit", "1000");
        rp.add("Codice", Codice);
        rp.add("typeOrdine", Utility.mem().currentOrderType);
        rp.add("codiceConvenzione", Utility.mem().ordine.codiceConvenzione);

        Log.i("GINGU", "CONV:"+Utility.mem().ordine.codiceConvenzione);

        client.post(Utility.mem().urlService+"?action=getTipiAlimenti&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String RawJsonResponse) {
                Log.i("GINGU", "RESULT:" + RawJsonResponse + Utility.mem().urlService);

                // Sections are filled before the item request is made, so the section grid has its
                // data when fillPietanze calls riempiLista. In a cross-selling step loadData
                // replaces the empty id with the current section.
                fillTipiAlimenti(RawJsonResponse);
                loadData("");
            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }
        });

    }


    /**
     * Requests the items of the section IDService, or with an empty id when none is chosen. It
     * hands the response to fillPietanze, which appends to pietanze.
     */
    private void loadData(String IDService) {

        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams rp = new RequestParams();

        String IDCategory = "";
        String searchQuery = "";
        String Popolare = "";
        String start = "0";
        String limit = "1000";
        String onlyNextEvent = "";
        String Codice = Utility.mem().currentTipoMenu;

        // In a cross-selling step the section id comes from arrSezioniCrosselling at crtNavTypePos
        // and replaces the argument. When that index is not below the list size, the argument is
        // kept.
        if (navType.equals("CROSSSELLING")) {
            if (crtNavTypePos < arrSezioniCrosselling.size())
                IDService = arrSezioniCrosselling.get(crtNavTypePos).id;
            Codice = "CROSSSELLING";
        }

        String session = "";

        // A guest user sends an empty token.
        if (Utility.mem().getUserLogged(this)!=null) {
            session = Utility.mem().getUserLogged(this).token;
        }

        rp.add("IDService", IDService);
        rp.add("IDCategory", IDCategory);
        rp.add("searchQuery", searchQuery);
        rp.add("Popolare", Popolare);
        rp.add("start", start);
        rp.add("limit", limit);
        rp.add("onlyNextEvent", onlyNextEvent);
        rp.add("Codice", Codice);
        rp.add("token", session);
        rp.add("typeOrdine", Utility.mem().currentOrderType);
        rp.add("version", "" + BuildConfig.VERSION_CODE);
        rp.add("codiceConvenzione", Utility.mem().ordine.codiceConvenzione);
        Log.i("GINGU", "VERSION:" + BuildConfig.VERSION_CODE);

        client.post(Utility.mem().urlService+"?action=getResourceList&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String RawJsonResponse) {
                Log.i("GINGU", "RESULT:" + RawJsonResponse + Utility.mem().urlService);

                fillPietanze(RawJsonResponse);
            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }

        });

    }

    /**
     * Parses the item array into pietanze, then rebuilds the horizontal strip of section buttons
     * and the grid. Rows that fail to parse are logged and skipped. A response that is not a JSON
     * array changes nothing and only leaves a log entry.
     */
    private void fillPietanze(String RawJsonResponse) {
        try {
            JSONArray pageObject = new JSONArray(RawJsonResponse);

            for (int i = 0; i < pageObject.length(); i++) {
                try {
                    Pietanza pietanza = new Pietanza();
                    pietanza.loadData(pageObject, i);
                    pietanze.add(pietanza);

                }
                catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }

            }

            LinearLayout llSectionScroll = findViewById(R.id.llSectionScroll);
            llSectionScroll.removeAllViews();

            Log.i("GINGU", RawJsonResponse);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(10, 0, 5, 0);
            // idSection counts the buttons, so button k scrolls to idxSezioni.get(k).
            Integer idSection = 0;
            idxSezioni.clear();

            Custom customFont = new Custom();

            // one button per section, placed where the section's first item starts
            for (int i = 0 ; i < pietanze.size(); i++) {
                // A new button starts wherever an item's sezione differs from the previous one, so
                // items of one section split by others get one button per run. Example: sezione
                // values A, A, B, C, C give idxSezioni [0, 2, 3] and three buttons; the second
                // selects position 2.
                if (i==0 || !pietanze.get(i-1).sezione.equals(pietanze.get(i).sezione)) {
                    Log.i("GINGU", "POS SECTION:" + i + " -- NOME: " + pietanze.get(i).sezione);
                    // Copied to a final local because the click listener captures it; idSection
                    // itself would hold the final count by the time of a click.
                    final Integer idSec = idSection;
                    idxSezioni.add(i);
                    Button button = new Button(this);
                    // The label is the serviceName of the first item in the run.
                    button.setText("  " + pietanze.get(i).serviceName + "  ");
                    button.setBackground(getResources().getDrawable(R.drawable.layout_bg_stroke));
                    button.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorTabBar), PorterDuff.Mode.MULTIPLY);
                    button.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
                    button.setHeight(40);
                    button.setPadding(5, 0, 5, 0);
                    button.setLayoutParams(layoutParams);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GridView gridView = findViewById(R.id.listPietanze);
                            gridView.setSelection(idxSezioni.get(idSec));
                        }
                    });
                    button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-SemiBold.ttf"));
                    customFont.setButtonSection(button);
                    llSectionScroll.addView(button);
                    idSection++;
                }
            }

            riempiLista();

        }
        catch (Exception jexc) {
            Log.i("ERRORE JsonARRAY", jexc.getMessage());
        }
    }

    /**
     * Sets the grid's columns for the current device mode. It then binds either the section
     * adapter or the item adapter, with its click handling and the info banner.
     */
    private void riempiLista() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Half the screen width. Kiosk mode uses two columns of width-10, AXON narrows them to
        // width-300, and phones use one full-width column. Example: a 1080-pixel-wide display
        // gives width 540, so columns are 530, or 240 on AXON.
        int width = size.x/2;

        GridView listview = findViewById(R.id.listPietanze);

        if (getResources().getString(R.string.kioskMode)!=null && getResources().getString(R.string.kioskMode).equals("1")) {
            listview.setNumColumns(2);
            listview.setColumnWidth(width-10);
            if (getResources().getString(R.string.kioskType)!=null && getResources().getString(R.string.kioskType).equals("AXON")) {
                listview.setColumnWidth(width-300);
            }
        } else {
            listview.setNumColumns(1);
            listview.setColumnWidth(size.x);
        }

        // Section view applies only with the VISTASEZIONI module, on the normal screen, while
        // isSectionView is set.
        if (CityGram.getModulo("VISTASEZIONI") && isSectionView && navType.equals("")) {
            Log.i("GINGU", "STO IN SEZIONI:"+sezioni.size());

            slaPiet = new SezioniListAdapter(Utility.mem().ma, sezioni, width, R.layout.sezioni_list_layout);
            listview.setAdapter(slaPiet);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // pietanze must be cleared before loadData because fillPietanze appends.
                    // Without the clear, the chosen section's items would follow those already
                    // loaded.
                    isSectionView = false;
                    crtSection = position;
                    pietanze.clear();
                    loadData(sezioni.get(position).id);
                }
            });
        }
        else {

            // Created only once; later calls rebind the same adapter.
            if (tlaPiet == null) {
                if (getResources().getString(R.string.kioskType) != null && getResources().getString(R.string.kioskType).equals("AXON")) {
                    tlaPiet = new PietanzeListAdapter(Utility.mem().ma, pietanze, width, R.layout.pietanze_list_layout_axon, navType);
                }
                else {
                    tlaPiet = new PietanzeListAdapter(Utility.mem().ma, pietanze, width, R.layout.pietanze_list_layout, navType);
                }
            }

            listview.setAdapter(tlaPiet);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Log.i("GINGU", "CLICCATOOO");
                    Pietanza pietanza = pietanze.get(position);

                    // In a cross-selling step every tapped item is added at its minimum quantity.
                    // Otherwise TipoProdotto C opens the simple-products screen, and an openType
                    // other than empty or V adds the item at its minimum quantity directly. Any
                    // other item opens the detail screen.
                    if (navType.equals("CROSSSELLING")) {
                        pietanza.quantita = pietanza.MinOrdinabile;
                        pietanza.skipCrosselling = true;
                        Utility.mem().ordine.pietanze.add(pietanza);
                        ((TextView)findViewById(R.id.txtTitle)).setText(Html.fromHtml("<br/>"+Utility.mem().getLbl("Potresti aver bisogno anche di...")+"<br/><small><font color='red'>" + pietanza.value + " " + Utility.mem().getLbl("aggiunto al carrello") + "</font></small>"));
                        // The cart bar is not rebuilt here. In a cross-selling step costruisciCart
                        // replaces the price with a fixed symbol and hides the quantity anyway.
                        riempiLista();
                    }
                    else if (pietanza.TipoProdotto.equals("C")) {
                        Intent intent = new Intent(getApplicationContext(), ProdottiSempliceiActivity.class);
                        intent.putExtra("Pietanza", pietanza);
                        startActivity(intent);
                    } else if (!pietanza.openType.equals("") && !pietanza.openType.equals("V")) {
                        pietanza.quantita = pietanza.MinOrdinabile;
                        pietanza.skipCrosselling = true;
                        Utility.mem().ordine.pietanze.add(pietanza);
                        ((TextView)findViewById(R.id.txtTitle)).setText(Html.fromHtml("<br/>"+Utility.mem().getLbl("Potresti aver bisogno anche di...")+"<br/><small><font color='red'>" + pietanza.value + " " + Utility.mem().getLbl("aggiunto al carrello") + "</font></small>"));
                        riempiLista();
                        costruisciCart();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), PietanzaDetailActivity.class);
                        // Remembered so the grid returns to this item when onResume refills the
                        // list.
                        lastPositionScroll = position;
                        // AlarmClock.EXTRA_MESSAGE only serves as the extra key, so the detail
                        // screen must read the Pietanza under that same key.
                        intent.putExtra(AlarmClock.EXTRA_MESSAGE, pietanza);
                        startActivity(intent);
                    }
                }
            });

            ((GridView) findViewById(R.id.listPietanze)).setSelection(lastPositionScroll);

            // The banner follows the first item only. Example: with Scontistica 10 and
            // ScontisticaOraFine 21:00 it shows the SCONTISTICA label, -10%, and the FINOALLE
            // label with [ORA] replaced by 21:00, on red. Otherwise it shows dataoraservizio on
            // the tab-bar colour.
            if (pietanze.size()>0 && pietanze.get(0).Scontistica > 0) {
                TextView txtInfoOrario = findViewById(R.id.txtInfoOrario);
                txtInfoOrario.setBackgroundColor(Color.parseColor("#FF0000"));
                txtInfoOrario.setText(Utility.mem().getLbl("SCONTISTICA") + " -" + pietanze.get(0).Scontistica + "% " + Utility.mem().getLbl("FINOALLE").replace("[ORA]", pietanze.get(0).ScontisticaOraFine));
                // AXON keeps the banner hidden in both cases.
                if (Utility.mem().ma.getResources().getString(R.string.kioskType) != null && Utility.mem().ma.getResources().getString(R.string.kioskType).equals("AXON")) {
                    txtInfoOrario.setVisibility(View.INVISIBLE);
                } else {
                    txtInfoOrario.setVisibility(View.VISIBLE);
                }
            }
            else {
                TextView txtInfoOrario = findViewById(R.id.txtInfoOrario);
                txtInfoOrario.setBackgroundColor(Color.parseColor(Utility.mem().ColorTabBar));
                txtInfoOrario.setText(Utility.mem().dataoraservizio);
                if (Utility.mem().ma.getResources().getString(R.string.kioskType) != null && Utility.mem().ma.getResources().getString(R.string.kioskType).equals("AXON")) {
                    txtInfoOrario.setVisibility(View.INVISIBLE);
                } else {
                    txtInfoOrario.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * In section mode, Back from an item list returns to the section grid instead of leaving.
     * pietanze is left as it is and is cleared on the next section click.
     */
    public void onBackPressed() {
        if (CityGram.getModulo("VISTASEZIONI") && !isSectionView && navType.equals("")) {
            TextView textOra = findViewById(R.id.txtInfoOrario);
            textOra.setVisibility(View.INVISIBLE);
            isSectionView=true;
            riempiLista();
        }
        else {
            super.onBackPressed();
        }

    }

    /**
     * Appends one Sezione per array row to sezioni, skipping rows that fail to parse. A non-array
     * response leaves sezioni empty, since loadTipiAlimenti cleared it.
     */
    private void fillTipiAlimenti(String RawJsonResponse) {
        Log.i("GINGU", "FILLO TIPI");

        try {
            JSONArray pageObject = new JSONArray(RawJsonResponse);


            for (int i = 0; i < pageObject.length(); i++) {
                try {
                    Sezione sezione = new Sezione();
                    Log.i("GINGU", "SCONTISTICA PRESA:"+sezione.scontistica);
                    sezione.loadData(pageObject, i);
                    sezioni.add(sezione);
                } catch (Exception e) {
                    Log.i("BORGHI", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }

            }
        } catch (Exception jexc) {
            Log.i("ERRORE JsonARRAY", jexc.getMessage());
        }
    }

    /**
     * Shows the delivery time chosen in the order, or the as-soon-as-possible label when no time
     * is set.
     */
    private void costruisciOrario() {
        TextView txtConsegna = findViewById(R.id.txtConsegna);

        Log.i("GINGU", "SONO QUI ORARIO");

        if (Utility.mem().ordine.orario!=null) {
            txtConsegna.setText("Consegna " + Utility.mem().ordine.orario.value);
        } else {
            Log.i("GINGU", "SONO QUI");

            txtConsegna.setText(Utility.mem().getLbl("CONSEGNAAPPENAPOSSIBILE"));
        }

    }

    /**
     * Rebuilds the cart bar from Utility.mem().ordine and keeps the automatic time-slot coupon in
     * step with the selected time. It is called from initView, onResume and after a direct add.
     */
    private void costruisciCart() {
        View viewCart = findViewById(R.id.viewCart);
        TextView txtQuantCart = findViewById(R.id.txtQuantCart);
        TextView txtVediCarrello = findViewById(R.id.txtVediCarrello);
        Custom custom = new Custom();

        // Same menu-type test as the contactless header in onResume, with the BUSINESS module also
        // excluded. Matching menus label the bar VEDIAPPUNTI instead of VEDICARRELLO.
        if (!Utility.mem().currentTipoMenu.equals("") && !Utility.mem().currentTipoMenu.equals("APP") && !Utility.mem().currentTipoMenu.equals("BUSINESS")
                && !CityGram.getModulo("LIDO") && !CityGram.getModulo("BUSINESS")) {
            txtVediCarrello.setText(custom.getCustomFont(Utility.mem().getLbl("VEDIAPPUNTI"), true));
        }
        else {
            txtVediCarrello.setText(custom.getCustomFont(Utility.mem().getLbl("VEDICARRELLO"), true));
        }
        TextView txtPrice = findViewById(R.id.txtPrice);

        // An empty order hides the whole bar. Otherwise the bar shows the item count from
        // calcolaQuantita and the total from calcolaPrice(true, false).
        if (Utility.mem().ordine!=null && Utility.mem().ordine.pietanze.size() == 0) {
            viewCart.setVisibility(View.INVISIBLE);
            txtQuantCart.setVisibility(View.INVISIBLE);
            txtVediCarrello.setVisibility(View.INVISIBLE);
            txtPrice.setVisibility(View.INVISIBLE);
        }
        else {
            viewCart.setVisibility(View.VISIBLE);
            txtQuantCart.setVisibility(View.VISIBLE);
            txtVediCarrello.setVisibility(View.VISIBLE);
            txtPrice.setVisibility(View.VISIBLE);
            txtQuantCart.setText(custom.getCustomFont(""+Utility.mem().ordine.calcolaQuantita(), true));
            txtPrice.setText(custom.getCustomFont(Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true, false)), true));
        }


        // A time slot with a discount type applies its couponSconto as an automatic coupon, but
        // only when no coupon is set or the current one is automatic, so a coupon entered by hand
        // is never replaced. Without a slot discount, a leftover automatic coupon is removed and
        // the price recomputed.
        if (Utility.mem().ordine.orario != null && !Utility.mem().ordine.orario.typeSconto.equals("") && (Utility.mem().ordine.coupon==null || Utility.mem().ordine.coupon.isAuto)) {
            // The request is asynchronous, so fillCoupon updates the price again once the service
            // answers.
            tryToApplyCoupon(Utility.mem().ordine.orario.couponSconto, true);
        }
        else if (Utility.mem().ordine.coupon != null && Utility.mem().ordine.coupon.isAuto) {
            Utility.mem().ordine.coupon = null;
            txtPrice.setText(custom.getCustomFont(Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true, false)), true));
        }

        // In a cross-selling step the bar becomes a next-step button. The label becomes VAIAVANTI,
        // the price text a fixed symbol, and the quantity and price views get zero width.
        if (navType.equals("CROSSSELLING")) {
            viewCart.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorTabBar), PorterDuff.Mode.MULTIPLY);
            txtVediCarrello.setText(Utility.mem().getLbl("VAIAVANTI"));
            txtPrice.setText("\uD83D\uDC49");
            txtQuantCart.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp = txtQuantCart.getLayoutParams();
            lp.width = 0;
            txtQuantCart.setLayoutParams(lp);

            lp = txtPrice.getLayoutParams();
            lp.width = 0;
            txtPrice.setLayoutParams(lp);
            findViewById(R.id.txtInfoOrario).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Looks up a coupon code on the service, sending the user token when someone is logged in. The
     * answer goes to fillCoupon with isAuto carried through. A failure is only logged and leaves
     * the current coupon as it was.
     */
    private void tryToApplyCoupon(final String coupon, final Boolean isAuto) {
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams rp = new RequestParams();

        String token = "";

        if (Utility.mem().getUserLogged(this)!=null) {
            token = Utility.mem().getUserLogged(this).token;
        }

        rp.add("Codice", coupon);
        rp.add("token", token);

        Log.i("Codice", coupon);
        Log.i("url", Utility.mem().urlService+"?action=getCoupon&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang);

        client.post(Utility.mem().urlService+"?action=getCoupon&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String RawJsonResponse) {
                Log.i("COUPON", RawJsonResponse);
                fillCoupon(RawJsonResponse, isAuto);
            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }

        });
    }

    /**
     * Handles two answer shapes. An object with an error key stops without changes, and an array
     * of coupons is applied entry by entry.
     */
    private void fillCoupon(String RawJsonResponse, Boolean isAuto) {
        try {
            JSONObject pageObject = new JSONObject(RawJsonResponse);
            // getString throws when the key is missing, and parsing an array as an object throws
            // too. Both cases land in the catch and go on to the array parse.
            if (pageObject.getString("error")!=null) {
                Log.i("GINGU", "E' un errore");
                return;
            }
        }
        catch (Exception e) {
            Log.i("GINGU", "Non è un errore");
        }

        try {
            Log.i("GINGU", "QUI COUNPON1");

            JSONArray pageObject = new JSONArray(RawJsonResponse);
            Log.i("GINGU", "QUI COUNPON2");

            for (int i = 0; i < pageObject.length(); i++) {
                Log.i("GINGU", "QUI COUNPON3");

                try {
                    CouponItem couponItem = new CouponItem();
                    // The flag lets costruisciCart tell an automatic coupon from one entered by
                    // hand.
                    couponItem.isAuto = isAuto;
                    couponItem.loadData(pageObject, i);

                    Log.i("GINGU", "QUI COUNPON4");

                    // The minimum is measured on the order without any coupon. A coupon whose
                    // minimum exceeds it stops processing of the remaining entries too. No coupon
                    // is applied in that case, and an earlier slot's automatic coupon is dropped.
                    boolean sottoMinimo = couponItem.minValue>Utility.mem().ordine.calcolaPrice(false, false);

                    Log.i("GINGU", "QUI COUNPON5");


                    // Each entry that meets its minimum overwrites ordine.coupon, so with several
                    // such rows the last one stays applied. Example: minValue 20 against an order
                    // of 15 gives sottoMinimo true, which clears the coupon and returns.
                    Utility.mem().ordine.coupon = sottoMinimo ? null : couponItem;

                    TextView txtPrice = findViewById(R.id.txtPrice);
                    Custom cst = new Custom();
                    // The shown total is recomputed with calcolaPrice(true, false) after every
                    // entry, so it always matches the coupon just set or cleared.
                    txtPrice.setText(cst.getCustomFont(Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true, false)), true));
                    if (sottoMinimo) {
                        return;
                    }
                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }

            }
        } catch (Exception jexc) {
            Log.i("ERRORE JsonARRAY", jexc.getMessage());
        }
    }

    /**
     * Moves to the next cross-selling step: another instance of this activity for index
     * crtNavTypePos + 1, or the cart once the sections run out. Example: from the normal screen
     * crtNavTypePos is -1, so with three sections the steps show indexes 0, 1 and 2, and the last
     * one opens CartActivity with crtPos 3.
     */
    private void showCrosselling() {
        Integer crtPos = crtNavTypePos+1;
        if (crtPos < arrSezioniCrosselling.size()) {
            Intent intent = new Intent(getApplicationContext(), OrderActivity.class);
            intent.putExtra("navType", "CROSSSELLING");
            intent.putExtra("crtNavTypePos", crtPos);
            intent.putParcelableArrayListExtra("arrSezioniCrosselling", arrSezioniCrosselling);
            startActivity(intent);
        }
        else {
            // The cart also receives the cross-selling extras.
            Intent intent = new Intent(getApplicationContext(), CartActivity.class);
            intent.putExtra("navType", "CROSSSELLING");
            intent.putExtra("crtNavTypePos", crtPos);
            intent.putParcelableArrayListExtra("arrSezioniCrosselling", arrSezioniCrosselling);
            startActivity(intent);
        }
    }

    /**
     * Wires the static parts of the screen once the layout is set. It hides views the current mode
     * does not use and attaches the click handlers. It also tints and builds the cart bar, then
     * applies colours and fonts.
     */
    private void initView() {
        // While the section grid is shown, the horizontal strip of section buttons is collapsed to
        // zero height.
        if (CityGram.getModulo("VISTASEZIONI") && isSectionView && navType.equals("")) {
            Log.i("GINGU","MOSTROSEZIONE");
            HorizontalScrollView scrollSection = findViewById(R.id.horizontalScrollView);
            ViewGroup.LayoutParams layoutParams = scrollSection.getLayoutParams();
            layoutParams.height = 0;
            scrollSection.setLayoutParams(layoutParams);
        }

        // The custom-pizza button is collapsed to zero height in every mode.
        Button bttCreaPersonalizzata = findViewById(R.id.bttCreaPersonalizzata);
        ViewGroup.LayoutParams layoutParams = bttCreaPersonalizzata.getLayoutParams();
        layoutParams.height = 0;
        bttCreaPersonalizzata.setLayoutParams(layoutParams);

        SegmentedGroup segmented2 = findViewById(R.id.segmented2);
        segmented2.setTintColor(getResources().getColor(R.color.colorPrimaryDark));
        // Switching segments resets the saved scroll position before refilling the grid.
        segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                lastPositionScroll = 0;
                riempiLista();
            }
        });


        View viewCart = findViewById(R.id.viewCart);
        viewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cross-selling steps are only entered with the CROSSSELLING module and a
                // non-empty section list; otherwise the cart bar opens the cart directly.
                if (CityGram.getModulo("CROSSSELLING") && arrSezioniCrosselling != null && arrSezioniCrosselling.size() > 0) {
                    showCrosselling();
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), CartActivity.class);
                    startActivity(intent);
                }
            }
        });
        viewCart.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.txtQuantCart).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.MULTIPLY);
        ((TextView)findViewById(R.id.txtQuantCart)).setTextColor(Color.parseColor(Utility.mem().ColorTxtCart));
        ((TextView)findViewById(R.id.txtPrice)).setTextColor(Color.parseColor(Utility.mem().ColorTxtCart));

        findViewById(R.id.bttCambiaOra).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OrarioActivity.class);
                startActivity(intent);
            }
        });



        ((TextView)findViewById(R.id.txtVediCarrello)).setText(Utility.mem().getLbl("VEDICARRELLO"));

        // Built here once, so an order carried over from earlier screens shows before any item has
        // loaded.
        costruisciCart();

        customizzami();

        findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CercaPietanzaActivity.class);
                startActivity(intent);
            }
        });

        // Aggregator builds show a card with the location logo, loaded by Picasso from
        // baseURLimage plus logoUrl, and hide the time and search buttons.
        if (getResources().getString(R.string.isAggregatore)!=null && getResources().getString(R.string.isAggregatore).equals("1")) {
            findViewById(R.id.cardView).setVisibility(View.VISIBLE);
            findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
            findViewById(R.id.imgSearch).setVisibility(View.INVISIBLE);

            ImageView imageView = findViewById(R.id.imgCoverSez);

            Picasso.get()
                    .load(Utility.mem().baseURLimage+Utility.mem().logoUrl)
                    .into(imageView);
        }

        // The info button appears only with the INFOMENU module.
        if (CityGram.getModulo("INFOMENU")) {
            FloatingActionButton floatButton = findViewById(R.id.floatingActionButtonInfo);
            floatButton.setBackgroundColor(Color.parseColor(Utility.mem().ColorBgBtn));
            floatButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utility.mem().ColorBgBtn)));
            floatButton.show();
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoMessage();
                }
            });
        }

    }

    /**
     * Shows the info dialog with DESCRINFOMSG and TITLEINFOMSG. When BTTINFOACTION1 has text that
     * differs from its own key, a second button opens UrlExternalActivity on a document-viewer
     * address wrapping the BTTINFOACTIONURL label. Otherwise the dialog offers only the close
     * button.
     */
    private void showInfoMessage() {
        Custom custom = new Custom();

        if (!Utility.mem().getLbl("BTTINFOACTION1").equals("") && !(Utility.mem().getLbl("BTTINFOACTION1").equals("BTTINFOACTION1"))) {
            new MaterialStyledDialog.Builder(this)
                    .setDescription(custom.getCustomFont(Utility.mem().getLbl("DESCRINFOMSG"), false))
                    .setTitle(custom.getCustomFont(Utility.mem().getLbl("TITLEINFOMSG"), true))
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setCancelable(true)
                    .setHeaderColor(R.color.darkGray)
                    .withDarkerOverlay(true)
                    .setNegativeText(Utility.mem().getLbl("CHIUDI"))
                    .setPositiveText(Utility.mem().getLbl("BTTINFOACTION1"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Utility.mem().ma, UrlExternalActivity.class);
                            // The address is passed as a string under AlarmClock.EXTRA_MESSAGE,
                            // the same key this screen uses for the detail screen.
                            intent.putExtra(AlarmClock.EXTRA_MESSAGE, "https://drive.google.com/viewerng/viewer?embedded=true&url="+Utility.mem().getLbl("BTTINFOACTIONURL"));
                            startActivity(intent);

                        }
                    })
                    .show();
        }
        else {
            new MaterialStyledDialog.Builder(this)
                    .setDescription(custom.getCustomFont(Utility.mem().getLbl("DESCRINFOMSG"), false))
                    .setTitle(custom.getCustomFont(Utility.mem().getLbl("TITLEINFOMSG"), true))
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setCancelable(true)
                    .setHeaderColor(R.color.darkGray)
                    .withDarkerOverlay(true)
                    .setNegativeText(Utility.mem().getLbl("CHIUDI"))
                    .show();
        }
    }

}
