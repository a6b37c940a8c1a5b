/*
 * Shows the user's coupons and copies a coupon's code to the clipboard when it is tapped. On
 * create, it either fetches straight away for the stored location or first shows a dialog with one
 * button per grouped location. The chosen id goes into idLocation, which loadData reads when it
 * builds the request URL. fillCoupon parses the JSON array response into couponList and binds that
 * same list to the ListView, so click positions index into it directly. Closing the location
 * dialog finishes the activity.
 */
package com.lanbevo.citypizza.CityPizza.Coupon;

import android.app.Dialog;
import android.content.ClipboardManager;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.lanbevo.citypizza.CityPizza.Model.CouponItem;
import com.lanbevo.citypizza.CityPizza.Model.Location;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CouponActivity extends AppCompatActivity {
    public List<CouponItem> couponList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewPump is set up before setContentView so that the layout is inflated with the default
        // font. attachBaseContext supplies the wrapped context that applies it.
        super.onCreate(savedInstanceState);
        //SetUp peso standard font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_coupon);
        // This default is used when no location choice is offered. A tap in the location dialog
        // replaces it.
        idLocation = Utility.mem().location;
        getSupportActionBar().setTitle(Utility.mem().getLbl("I miei coupon"));
        initView();
        Custom custom = new Custom();
        List<Location> lGroup = custom.getLocationGrouped();
        // An empty group means there is nothing to choose, so the fetch uses the default location.
        if(lGroup.isEmpty()){
            loadData();
        }else{
            mostraSceltaLocation();
        }
    }
    private Dialog dialog;
    /**
     * Builds one button per grouped location in a vertical layout and hosts them in a dialog that
     * cannot be cancelled. The user must pick a location or close, and closing ends the activity.
     */
    private void mostraSceltaLocation(){
        Custom custom = new Custom();
        final List<Location> locs = custom.getLocationGrouped();
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lparamFATHER = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamFATHER.setMargins(24, 0, 24, 0);
        ll.setLayoutParams(lparamFATHER);
        ll.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < locs.size(); i++) {
            Button b = new Button(this);
            b.setText(locs.get(i).name);
            b.setAllCaps(false);
            b.setTextColor(Color.parseColor(Utility.mem().ColorBg));
            // MULTIPLY tints the button's default background with the configured colour and keeps
            // its shape.
            b.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            // The loop index is copied to a final local so that each listener keeps its own
            // position in locs.
            final int idx = i;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Salvo la scelta...
                    idLocation = locs.get(idx).id;
                    loadData();
                    // The dialog field is assigned by show() below before any button can be
                    // tapped, so it is set by the time this runs.
                    dialog.dismiss();
                }
            });
            ll.addView(b);
        }
        int color = Color.parseColor(Utility.mem().ColorBgBtn);
        dialog = new MaterialStyledDialog.Builder(this)
                .setTitle(custom.getCustomFont(Utility.mem().getLbl("TITLESELECTLOCATION"),true))
                .setDescription(custom.getCustomFont(Utility.mem().getLbl("BODYSELECTLOCATION"),false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(color)
                .setCancelable(false)
                .setCustomView(ll, 20, 10, 20, 10)
                .setNegativeText(custom.getCustomFont(Utility.mem().getLbl("CHIUDI"),true))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CouponActivity.this.finish();
                    }
                })
                .show();
    }
    /**
     * The ViewPump wrapper is what applies the font settings from onCreate to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * This value is concatenated into the request URL. If it were still null, the literal text
     * "null" would be sent.
     */
    private String idLocation;
    private void loadData(){
        //Controllo internet...
        if(!Utility.hasConnectivity(Utility.mem().ma, true)){
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        // Creates the client with the standard HTTP and HTTPS ports, 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // The token travels as a POST parameter, while action, location and language go in the
        // query string.
        params.add("token",Utility.mem().u.token);
        Log.i("GINGU",Utility.mem().urlService+"?action=getAllMyCoupon&IDLocation="+idLocation+"&IDLang="+Utility.mem().lang);
        client.post(Utility.mem().urlService+"?action=getAllMyCoupon&IDLocation="+idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                // Clearing first keeps a repeated load, for example after choosing another
                // location, from appending duplicates.
                couponList.clear();
                fillCoupon(responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list is left as it was and nothing is shown to the user.
                Log.i("GINGU","ERROR");
            }
        });
    }
    /**
     * Expects a JSON array with one coupon per element. CouponItem.loadData reads element i from
     * the array.
     */
    private void fillCoupon(String jsonArr)
    {
        try {
            //Trasformo il risultato in un array json.
            JSONArray jArr=new JSONArray(jsonArr);

            //Inserisco gli elementi.
            for (int i = 0; i < jArr.length(); i++)
            {
                // Each element is parsed in its own try block, so a bad one is skipped. For
                // example, if the second of three elements throws, the list ends up with two
                // coupons.
                try {
                    CouponItem ci = new CouponItem();
                    ci.loadData(jArr,i);
                    couponList.add(ci);
                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }
            }
            Log.i("GINUG","QUI ARRIVOOO");
            // add our custom adapter here
            ListView lv = findViewById(R.id.listFilter);
            TextView empty = findViewById(R.id.empty);
            empty.setText(Utility.mem().getLbl("EMPTYINVITI"));
            // The empty view is displayed whenever couponList has zero items.
            lv.setEmptyView(empty);
            // The adapter is given couponList itself, so the position passed to the click handler
            // matches couponList.get(position).
            lv.setAdapter(new CouponAdapter(this,couponList,100,R.layout.coupon_list_layout,""));
            // click listener
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    Log.i("GINGU","CLICCATOOO");
                    CouponItem si = couponList.get(position);
                    try {
                        // The clipboard service is obtained from Utility.mem().ma rather than from
                        // this activity. Any exception only logs, so no toast appears.
                        ClipboardManager clipMan = (ClipboardManager) Utility.mem().ma.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipMan.setText(si.code);
                        Toast.makeText(CouponActivity.this, Utility.mem().getLbl("Codice copiato, incollalo nel carrello durante la procedura di acquisto..."), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("GINGU", "copiatura fallita.");
                    }
                }
            });
        } catch (Exception ex) {
            Log.i("ERRORE JsonARRAY",ex.getMessage()+" STO QUI");
        }
    }
    private void initView(){
       customizzami();
    }
    private void customizzami(){
        // Status bar colouring needs API 21 or later. The action bar colour below is applied on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }

        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        TextView txt = findViewById(R.id.txtTitle);
        txt.setText(Utility.mem().getLbl("INTROCOUPONLIST"));
        Custom custom = new Custom();
        custom.setCustomActionBar(this.getSupportActionBar());
        custom.setFontText(findViewById(R.id.txtTitle), false, 20);
    }
}
