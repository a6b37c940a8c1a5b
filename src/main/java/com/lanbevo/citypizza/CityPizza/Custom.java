/*
 * Supplies flavour-specific styling and layout hooks that shared screens call for fonts, colours,
 * dialogs, images and fragment choices. Almost every method works through Utility.mem(): colour
 * strings, labels from getLbl, the base URL, and the activity held in Utility.mem().ma, whose
 * window, assets and resources are used instead of this activity's own. Several hooks leave their
 * arguments untouched or return empty lists, false or fixed values, so callers get the shared
 * default behaviour. getCustomFont and getFont are the two font paths: the first wraps text in a
 * span, the second loads a Typeface from assets.
 */
package com.lanbevo.citypizza.CityPizza;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Extra;
import com.lanbevo.citypizza.CityPizza.Model.Location;
import com.lanbevo.citypizza.CityPizza.Model.TypefaceSpan;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Custom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void test() {
        Log.i("APPLOG", "SONO IN NONSOLOVINO");
    }

    public String orderByDefault = "";
    public String recuperaVia = "";
    /**
     * Builds and shows the dialog in one call, returning the already visible dialog; the header
     * colour is passed as a colour resource id.
     */
    public Dialog skinDialog(final LinearLayout linearLayout) {
        return new MaterialStyledDialog.Builder(Utility.mem().ma)
                .setDescription("").setTitle("")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderDrawable(R.drawable.logo)
                .setHeaderScaleType(ImageView.ScaleType.FIT_CENTER)
                .setHeaderColor(R.color.white)
                .setCustomView(linearLayout, 0, 0, 0, 0)

               .show();

    }


    /**
     * Only enlarges the button text; the false result tells the caller nothing else was
     * customised.
     */
    public boolean skinAlert(String tipoErrore, Button btn, LinearLayout layout) {
        btn.setTextSize(24);
        return false;
    }

    public void setFontSection(TextView txtSezione) {
        txtSezione.setTextSize(20);
        txtSezione.setTextColor(Color.parseColor(Utility.mem().ColorTabBar));
    }


    public void setButtonSection(Button btnSezione) {
        btnSezione.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        btnSezione.setTextColor(Color.parseColor(Utility.mem().ColorTabBar));
        btnSezione.setAllCaps(false);
    }

    /**
     * The colour changes only when reduce is true; finalSize is not read here.
     */
    public void setFontText(TextView txt, boolean reduce, int finalSize) {
        if (reduce) {
            txt.setTextColor(Color.parseColor(Utility.mem().ColorTabBar));
        }

    }

    public void numeroQrCodeObbligatorio(final EditText editText) {



    }

    public void customCoverDetail(ImageView cover) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Utility.mem().ma.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // The cover height is half the screen height minus 110 pixels, e.g. 1920 px high gives
        // 1920 / 2 - 110 = 850.
        cover.getLayoutParams().height = (screenHeight / 2) - 110;
    }

    public List<Extra> getDataExtra(String idRistorante) {
        List<Extra> list = new ArrayList<Extra>();

        return list;
    }

    public Typeface getFont(String font) {
        // The caller passes the file name without extension, so "Poppins-SemiBold" loads
        // "fonts/Poppins-SemiBold.ttf".
        return Typeface.createFromAsset(Utility.mem().ma.getAssets(), "fonts/" + font + ".ttf");
    }

    public void setIconMenu(int idmenu, BottomNavigationItemView itemView) {

        if (idmenu == R.id.navigation_home) {
            Log.i("APPLOG", "CAMBIO ICONA HOME");

            // Each known menu id gets its localised label set in the bold font; an id not listed
            // leaves the item title as it was.
            itemView.setTitle(getCustomFont(Utility.mem().getLbl("home"), true));

        } else if (idmenu == R.id.navigation_ordini) {
            Log.i("APPLOG", "CAMBIO ICONA HOME");

            itemView.setTitle(getCustomFont(Utility.mem().getLbl("ordini"), true));

        } else if (idmenu == R.id.navigation_messaggi) {
            Log.i("APPLOG", "CAMBIO ICONA HOME");

            itemView.setTitle(getCustomFont(Utility.mem().getLbl("messaggi"), true));

        } else if (idmenu == R.id.navigation_account) {
            Log.i("APPLOG", "CAMBIO ICONA HOME");

            itemView.setTitle(getCustomFont(Utility.mem().getLbl("profilo"), true));

        } else if (idmenu == R.id.navigation_stories) {
            Log.i("APPLOG", "CAMBIO ICONA HOME");

            itemView.setTitle(getCustomFont(Utility.mem().getLbl("storie"), true));

        }
    }



    public void initCustomViewHome() {
        ImageView logo = Utility.mem().ma.findViewById(R.id.imgLogo);
        // Both images come from baseURL plus the flavour's folder string; Picasso loads them
        // asynchronously, so the views may show empty until the download completes.
        Picasso.get()
                .load(Utility.mem().baseURL + Utility.mem().ma.getResources().getString(R.string.folder) + "/logo.png")
                .into(logo);
        ImageView bg = Utility.mem().ma.findViewById(R.id.imgBackground);
        Picasso.get()
                .load(Utility.mem().baseURL + Utility.mem().ma.getResources().getString(R.string.folder) + "/bg.jpg")
                .into(bg);

        logo.setVisibility(View.VISIBLE);
    }

    public void setStyle(TextView txt, String style) {
        if(style.equals("DESCRIZIONEPRODOTTO")) {
            return;
        }


    }

    // Testo con il font in grassetto o normale
    public Spannable getCustomFont(String testo, boolean bold) {
        String font = bold ? "Poppins-SemiBold.ttf" : "SourceSansPro-Regular.ttf";
        SpannableString spannable = new SpannableString(testo);
        // The span covers the whole string, from 0 to its length, so every character gets the
        // chosen font.
        spannable.setSpan(new TypefaceSpan(Utility.mem().ma.getApplicationContext(), font), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void colorSection(TextView titleTxt) {
    }


    public void setFontButton(Button btn, boolean reduce, int finalSize, boolean centrato) {

    }



    public void setCustomActionBar(ActionBar ab) {
    }

    public void setFontTextLeaveColor(TextView txtNomeLib, boolean reduce, int finalSize) {
    }

    public static void topicSpecifici(String idCitta, boolean accesso, String idUtente) {
    }

    public void setNavigationTypeface(BottomNavigationView navigationView) {
    }

    public void sistemaVistaRegister(RegistratiActivity registratiActivity) {
    }

    public List<Location> getLocationGrouped() {
        List<Location> locations = new ArrayList<Location>();
        return locations;
    }

    public void setFontTextSezione(ImageView img, TextView txt, boolean reduce, int finalSize) {

        txt.setTextSize(finalSize);
        txt.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        txt.setTypeface(getFont("Poppins-SemiBold"));
        txt.setTextColor(Color.parseColor("#FFFFFF"));

        // A leading space is added on each call, so calling this twice on the same TextView adds
        // two spaces.
        txt.setText(" " + txt.getText().toString());

    }

    public String getBasePath() {
        return "https://www.ordering-platform.example/";
    }

    public int getCustomFragment(String nomeFragment) {
        // Only "HOME" maps to a custom layout; any other name returns -1, which the caller must
        // treat as "use the default fragment".
        if(nomeFragment.equals("HOME")) {
            return R.layout.fragment_custom_home;
        }

        return -1;
    }

    public boolean isDetailFullscreen() {
        return false;
    }


    public int getSectionHeight() {
        return 85;
    }

}
