/*
 * Shows whether the signed-in user has an agreement ("convenzione") at a location, and lets them
 * add one by code or remove the current one. On create the screen installs font interception,
 * styles the views with placeholder text, and then either loads data at once for the location held
 * in mem() or first asks the user to pick one of the grouped locations in a dialog that cannot be
 * cancelled. loadData posts the getUser action, and fillConvenzione turns the reply into the title
 * text and one button wired to the add or remove flow. The add and remove requests post their own
 * actions and call loadData again, so each refresh goes through the same path. idLocation is the
 * state shared by all three requests.
 */
package com.lanbevo.citypizza.CityPizza.Convenzioni;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Location;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

import org.json.JSONArray;

import static com.lanbevo.citypizza.CityPizza.Core.Utility.hasConnectivity;
import static com.lanbevo.citypizza.CityPizza.Core.Utility.mem;

public class ConvenzioniActivity extends AppCompatActivity {

    /**
     * Starts as mem().location and may be replaced by the picker's choice; every request URL is
     * built from it, so it must hold the right id before any request starts.
     */
    private String idLocation;
    /**
     * Holds the location picker so its button listeners can dismiss it; it is assigned only in
     * mostraSceltaLocation.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflated there already goes through the
        // Calligraphy interceptor; it acts together with the context wrapping in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_convenzioni);
        idLocation=mem().location;
        getSupportActionBar().setTitle(mem().getLbl("Convenzioni"));

        // Sets the placeholder title and hides the button; fillConvenzione shows the button again
        // only once a reply with a "Convenzione" key arrives.
        initView();
        // With no grouped locations the request goes out at once for the stored location;
        // otherwise no request starts until the user taps a location button.
        List<Location> loc = new Custom().getLocationGrouped();
        if(loc.isEmpty()) loadData();
        else mostraSceltaLocation();
    }

    /**
     * Builds one button per grouped location inside a vertical layout; choosing a location or the
     * close action are the only ways out of the dialog.
     */
    private void mostraSceltaLocation() {
        final Custom custom=new Custom();
        final List<Location> locs = custom.getLocationGrouped();
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, not dp, so the side gap changes with screen density.
        params.setMargins(24, 0, 24, 0);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        for(int i=0;i<locs.size();i++){
            Button b = new Button(this);
            b.setText(locs.get(i).name);
            b.setAllCaps(false);
            b.setTextColor(Color.parseColor(mem().ColorBg));
            // MULTIPLY tints the default button background with the button color but keeps its
            // shape and shading.
            b.getBackground().setColorFilter(Color.parseColor(mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            // A fixed copy of the loop index for the anonymous listener; for example, the third
            // button captures idx 2 and so selects locs.get(2).
            final int idx = i;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // The location is set before loadData, because loadData reads idLocation when
                // it builds the request URL.
                idLocation = locs.get(idx).id;
                    loadData();
                    // Uses the dialog field, which is set by the time any button can be clicked
                    // because show() has already returned.
                    dialog.dismiss();
                }
            });
            layout.addView(b);
        }

        int color = Color.parseColor(mem().ColorBgBtn);

        dialog = new MaterialStyledDialog.Builder(this)
                .setTitle(custom.getCustomFont(mem().getLbl("TITLESELECTLOCATION"),true))
                .setDescription(custom.getCustomFont(mem().getLbl("BODYSELECTLOCATION"),false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(color)
                .setCancelable(false)
                .setCustomView(layout,20,10,20,10)
                .setNegativeText(custom.getCustomFont(mem().getLbl("CHIUDI"),true))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Closing the picker ends the activity, since with no location chosen
                        // there is nothing to load.
                        finish();
                    }
                })
                .show();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets ViewPump intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sends the token as a form parameter and the location and language in the query string; the
     * reply is handled asynchronously by fillConvenzione.
     */
    private void loadData(){
        if(!hasConnectivity(mem().ma,true)){
            mem().showMSG(mem().getLbl("TITLENOCONN"),mem().getLbl("DESCRNOCONN"));
        }

        // The false first argument keeps the library's default SSL socket handling; 80 and 443 are
        // the standard HTTP and HTTPS ports.
        AsyncHttpClient client= new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        params.add("token",mem().u.token);
        params.add("usaScadenzaCredito","0");
        Log.i("GINGU",mem().urlService+"?action=getUser&IDLocation="+idLocation+"&IDLang="+mem().lang);
        client.post(mem().urlService+"?action=getUser&IDLocation="+idLocation+"&IDLang="+mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+mem().urlService);
                fillConvenzione(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
                // Runs for transport errors and for non-2xx statuses, showing the generic service
                // error.
                mem().showError(mem().getLbl("ERRORESERVIZIO"),ConvenzioniActivity.this);
            }
        });
    }

    /**
     * Expects a JSON array of objects; only objects with a "Convenzione" key change the screen,
     * and each one overwrites the title and button, so the last such object wins. An empty array
     * leaves the placeholder and the hidden button; text that is not a JSON array is only logged
     * by the outer catch.
     */
    private void fillConvenzione(String jsonArr) {
        try {
            TextView txtTitle = findViewById(R.id.txtTitle);
            final Button btt=findViewById(R.id.bttAddRemoveConvenzione);
            JSONArray jArr= new JSONArray(jsonArr);

            for (int i = 0; i < jArr.length(); i++) {
                // A per-element try, so a malformed element is logged and the loop moves on to the
                // next one.
                try{
                    if(jArr.getJSONObject(i).has("Convenzione")){
                        JSONArray convenzioni=jArr.getJSONObject(i).getJSONArray("Convenzione");
                        // Only the first agreement is shown. For example,
                        // [{"Convenzione":[{"Nome":"A","Codice":"X1","Enabled":"1"}]}] gives a
                        // title with A, X1 and the active state, and the button is set to remove.
                        if(convenzioni.length()>0){
                            // A missing Nome, Codice or Enabled throws before setText, so that
                            // element leaves the screen unchanged.
                            String n=mem().getLbl("Convenzione")+" <b>"+convenzioni.getJSONObject(0).getString("Nome")+"</b><br/>";
                            n+=mem().getLbl("Codice Convenzione")+": <b>"+convenzioni.getJSONObject(0).getString("Codice")+"</b><br/>";
                            // Enabled is compared as the string "1"; any other value is shown as
                            // not active.
                            if(convenzioni.getJSONObject(0).getString("Enabled").equals("1")) n+=mem().getLbl("Stato")+": <b><font color='#008a07'>ATTIVA</font></b><br/>";
                            else n+=mem().getLbl("Stato")+": <b><font color='#FF0000'>NON ATTIVA</font></b><br/>";

                            // Html.fromHtml renders the b, br and font tags built above.
                            txtTitle.setText(Html.fromHtml(n));
                            btt.setText(mem().getLbl("REMOVECONVENZIONE"));
                            btt.setVisibility(View.VISIBLE);
                            // Replaces any earlier listener, so the button always runs the action
                            // for the latest reply.
                            btt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    askRemoveConvenzione();
                                }
                            });
                        }
                        else{
                            // An empty agreement array means there is no agreement, so the button
                            // offers to add one.
                            txtTitle.setText(Html.fromHtml(mem().getLbl("NOCONVENZIONEATTIVA")));
                            btt.setText(mem().getLbl("ADDCONVENZIONE"));
                            btt.setVisibility(View.VISIBLE);

                            btt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    askAddConvenzione();
                                }
                            });
                        }
                    }
                }
                catch (Exception e){
                    Log.i("CITYPIZZA","Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }
            }
            Log.i("GINUG","QUI ARRIVOOO");
        }catch (Exception err){
            Log.i("ERRORE JsonARRAY",err.getMessage() + " STO QUI");
        }
    }

    /**
     * Asks for a code in a single text field; the neutral button sends the text exactly as typed,
     * with no trimming or empty check.
     */
    private void askAddConvenzione(){
        final Custom custom=new Custom();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edt = new EditText(this);
        edt.setHint(mem().getLbl("CODICECONVENZIONE") + "...");
        layout.addView(edt);


        new MaterialStyledDialog.Builder(this)
                .setTitle(custom.getCustomFont(mem().getLbl("ADDCONVENZIONETITLE"),true))
                .setDescription(custom.getCustomFont(mem().getLbl("ADDCONVENZIONEBODY"),false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCustomView(layout,20,10,20,10)
                .setNeutralText(custom.getCustomFont(mem().getLbl("ADDCONVENZIONE"),true))
                .setPositiveText(custom.getCustomFont(mem().getLbl("ANNULLA"),true))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The field is read at click time, so the code sent is whatever the user
                        // typed last.
                        agganciaConvenzione(edt.getText().toString());
                    }
                })
                .show();
    }

    /**
     * Links the typed code to the user at idLocation. Each element of the reply array carries
     * "res" and "msg"; "OK" reloads the screen, anything else shows msg as an error.
     */
    private void agganciaConvenzione(final String code){
        // The connectivity check only shows a message; the code below runs either way.
        if(!hasConnectivity(mem().ma,true)){
            mem().showMSG(mem().getLbl("TITLENOCONN"),mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client= new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        params.add("token",mem().u.token);
        params.add("codiceConvenzione",code);
        client.post(mem().urlService+"?action=agganciaConvenzione&IDLocation="+idLocation+"&IDLang="+mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+mem().urlService);
                try{
                    JSONArray jsArray =new JSONArray(responseString);
                    // Each element is handled on its own; two elements with res "OK" would start
                    // two reloads.
                    for(int i=0;i<jsArray.length();i++){
                        try {
                            String stato = jsArray.getJSONObject(i).getString("res");
                            String msg = jsArray.getJSONObject(i).getString("msg");

                            if (stato.equals("OK")) {
                                loadData();
                            }
                            else{
                                mem().showError(msg,ConvenzioniActivity.this);
                            }

                        }
                        catch(Exception ex){
                            Log.i("GINGU","ERROR:"+ex.getMessage());
                        }
                    }
                }catch(Exception err){
                    mem().showError(mem().getLbl("ERRORESERVIZIO"),ConvenzioniActivity.this);
                }
            }

            // A failed HTTP call here is only logged and shows no message to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
            }
        });
    }

    /**
     * Removes the user's agreement at idLocation. The reply body is not checked: any
     * successful HTTP response triggers a reload, and the screen shows whatever the service
     * returns.
     */
    private void removeConvenzione(){
        if(!hasConnectivity(mem().ma,true)){
            mem().showMSG(mem().getLbl("TITLENOCONN"),mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client= new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        params.add("token",mem().u.token);

        client.post(mem().urlService+"?action=removeConvenzione&IDLocation="+idLocation+"&IDLang="+mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+mem().urlService);
                // The reload shows the new state, so the button switches to add once the agreement
                // is gone.
                loadData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
                mem().showError(mem().getLbl("ERRORESERVIZIO"),ConvenzioniActivity.this);
            }
        });
    }


    /**
     * A confirmation step: only the positive button calls removeConvenzione, and the negative one
     * just dismisses.
     */
    private void askRemoveConvenzione(){
        Custom custom=new Custom();
        new MaterialStyledDialog.Builder(this)
                .setDescription(custom.getCustomFont(mem().getLbl("BODYRIMUOVICONV"), false))
                .setTitle(custom.getCustomFont(mem().getLbl("TITLERIMUOVICONV"), true))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(custom.getCustomFont(mem().getLbl("DORIMUOVICONV"), true))
                .setNegativeText(custom.getCustomFont(mem().getLbl("ANNULLA"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        removeConvenzione();
                    }
                })
                .show();
    }


    private void initView() {
        customizzami();
    }

    private void customizzami(){
        // setStatusBarColor exists from API 21, and the status bar takes the color only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(mem().ColorTabBar)));

        ((TextView) findViewById(R.id.txtTitle)).setText(mem().getLbl("recupero convenzione..."));
        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the layout does not
        // shift when fillConvenzione shows it.
        findViewById(R.id.bttAddRemoveConvenzione).setVisibility(View.INVISIBLE);

        ((Button) findViewById(R.id.bttAddRemoveConvenzione)).setTextColor(Color.parseColor(mem().ColorTextBtn));
        // The same MULTIPLY tint as the picker buttons, so the screen button matches the
        // configured color.
        findViewById(R.id.bttAddRemoveConvenzione).getBackground().setColorFilter(Color.parseColor(mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        Custom custom=new Custom();
        custom.setCustomActionBar(getSupportActionBar());
        custom.setFontText(findViewById(R.id.txtTitle),false,20);


    }
}
