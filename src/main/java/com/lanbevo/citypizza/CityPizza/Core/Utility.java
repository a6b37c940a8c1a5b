/*
 * Keeps build-wide settings and session state in one lazily created instance reached through
 * mem(), and offers static helpers that the screens share. Labels are loaded from an asset file on
 * first request. The logged-in user lives both in memory and in the "utente" shared preferences.
 * Every service call goes through chiama, which posts to urlService with the action, location and
 * language in the query string, and accedi turns login and registration replies into a saved user
 * or an error dialog. Many helpers use ma, so MainActivity must have set it before they run.
 */
package com.lanbevo.citypizza.CityPizza.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Impostazioni del flavour e stato di sessione condivisi da tutte le schermate.
 */
public class Utility {
    private static Utility istanza;

    /**
     * Creates the instance on the first call and returns the same object on every later call, so
     * its fields act as state shared across screens.
     */
    public static Utility mem() {
        if (istanza == null) {
            istanza = new Utility();
        }
        return istanza;
    }

    /**
     * Colors are hex strings that callers pass to Color.parseColor.
     */
    public String ColorTabBar = "#8E1B1B";
    public String ColorText = "#333333";
    public String ColorTextBtn = "#FFFFFF";
    public String ColorBgBtn = "#8E1B1B";
    public String ColorBg = "#FFFFFF";
    public String ColorCart = "#2E7D32";
    public String ColorTxtCart = "#FFFFFF";
    public String ColorTxtBtnTrasparent = "#8E1B1B";

    // Il servizio gira su questa macchina: una prova o un avvio lo punta altrove cambiando questi campi.
    public String baseURL = "http://127.0.0.1:8090/";
    /**
     * Built once from baseURL when the instance is made; changing baseURL later does not update
     * urlService or baseURLimage, so set them together.
     */
    public String urlService = baseURL + "service";
    public String baseURLimage = baseURL;
    public String logoUrl = "nonsolovino/logo.png";
    public String lang = "1";
    public String location = "1";
    public String locationName = "Non Solo Vino";
    public int CoinsSpin = 10;
    public double mincashbackCredito = 10;
    public double maxcashbackCredito = 50;
    public String currentTipoMenu = "";
    public String currentOrderType = "";
    public String testoAttesa = "Attesa circa 30 minuti";
    public String dataoraservizio = "Aperti dalle 19:00 alle 23:00";
    public String myAddress = "";
    public boolean riavvolgi = false;
    public List<PuntoConsegna> punticonsegna = new ArrayList<PuntoConsegna>();
    public List<PuntoConsegna> punticonsegnaTutti = new ArrayList<PuntoConsegna>();
    /**
     * The order being built: OrarioActivity sets its time slot here, and CartActivity reads its
     * dishes and coupon.
     */
    public Ordine ordine = new Ordine();
    /**
     * Starts as an empty user; an empty token means nobody is logged in, as getUserLogged checks.
     */
    public User u = new User();
    public MainActivity ma;

    private Properties etichette;

    public String getLbl(String chiave) {
        // The labels load only once ma is set, and before that every key comes back unchanged. If
        // reading the file fails, an empty set stays cached, so later calls return keys as they
        // are without retrying.
        if (etichette == null && ma != null) {
            etichette = new Properties();
            try (Reader r = new InputStreamReader(ma.getAssets().open("labels.properties"), StandardCharsets.UTF_8)) {
                etichette.load(r);
            } catch (Exception e) {
                Log.i("GINGU", "ETICHETTE: " + e.getMessage());
            }
        }
        // A missing key falls back to the key itself, e.g. getLbl("OK") shows "OK" when the file
        // has no such entry.
        return etichette == null ? chiave : etichette.getProperty(chiave, chiave);
    }

    private static void dialogo(Context context, String titolo, String testo, int colore) {
        Custom c = new Custom();
        // colore is a color resource id handed to setHeaderColor, whereas chiediDati parses a hex
        // string and uses setHeaderColorInt.
        new MaterialStyledDialog.Builder(context)
                .setTitle(c.getCustomFont(titolo, true))
                .setDescription(c.getCustomFont(testo, false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(colore)
                .setPositiveText(c.getCustomFont(mem().getLbl("OK"), true))
                .show();
    }

    public void showMSG(String titolo, String descrizione) {
        // Uses ma as the dialog context, so the dialog shows on the main screen.
        dialogo(ma, titolo, descrizione, R.color.gray);
    }

    public void showError(String msg, Context context) {
        dialogo(context, getLbl("ERRORE"), msg, R.color.warning);
    }

    public static void showMsg(Context context, String msg) {
        dialogo(context, mem().getLbl("ATTENZIONE"), msg, R.color.gray);
    }

    public User getUserLogged(Context context) {
        // When memory holds no token, the user saved by saveDataUtente is rebuilt from
        // preferences; a null context skips this lookup.
        if (u.token.equals("") && context != null) {
            SharedPreferences sp = context.getSharedPreferences("utente", Context.MODE_PRIVATE);
            if (!sp.getString("token", "").equals("")) {
                User salvato = new User();
                // The arguments follow initData's order, the same order accedi uses for the
                // service fields.
                salvato.initData(sp.getString("id", ""), sp.getString("nome", ""), sp.getString("email", ""), sp.getString("token", ""), sp.getString("role", ""),
                        sp.getString("phone", ""), sp.getString("cognome", ""), sp.getString("address", ""), sp.getString("idPuntoConsegna", ""), sp.getString("nomePuntoConsegna", ""));
                u = salvato;
            }
        }
        // Returns null rather than an empty user, so callers must check for it.
        return u.token.equals("") ? null : u;
    }

    public void saveDataUtente(User utente, Context context) {
        u = utente;
        // A user without a delivery point stores an empty id and name, which getUserLogged reads
        // back as blanks.
        PuntoConsegna p = utente.puntoConsegna != null ? utente.puntoConsegna : new PuntoConsegna();
        context.getSharedPreferences("utente", Context.MODE_PRIVATE).edit()
                .putString("id", utente.id).putString("nome", utente.nome).putString("email", utente.email)
                .putString("token", utente.token).putString("role", utente.role).putString("phone", utente.phone)
                .putString("cognome", utente.cognome).putString("address", utente.address)
                .putString("idPuntoConsegna", p.id).putString("nomePuntoConsegna", p.nome).apply();
    }

    public void logoutUser() {
        u = new User();
        // Clears every key in the "utente" preferences, so getUserLogged finds no token
        // afterwards.
        ma.getSharedPreferences("utente", Context.MODE_PRIVATE).edit().clear().apply();
    }

    // Legge l'utente dalla risposta di login o registrazione e lo salva; altrimenti mostra l'errore del servizio.
    boolean accedi(String risposta, Context context) {
        try {
            // Expects a JSON array whose first object carries every field below; a missing field,
            // an empty array or non-array text throws and leads to the error branch.
            JSONObject o = new JSONArray(risposta).getJSONObject(0);
            User nuovo = new User();
            nuovo.initData(o.getString("ID"), o.getString("Nome"), o.getString("Email"), o.getString("Token"), o.getString("Role"),
                    o.getString("Phone"), o.getString("Cognome"), o.getString("Address"), o.getString("IDPuntoConsegna"), o.getString("NomePuntoConsegna"));
            // The user is saved before true is returned, so callers can rely on getUserLogged
            // right after.
            saveDataUtente(nuovo, context);
            return true;
        } catch (Exception e) {
            showError(erroreServizio(risposta), context);
            return false;
        }
    }

    private static String erroreServizio(String risposta) {
        try {
            // For a reply like {"error":"..."} that message is shown; any other reply falls back
            // to the ERRORESERVIZIO label.
            return new JSONObject(risposta).getString("error");
        } catch (Exception e) {
            return mem().getLbl("ERRORESERVIZIO");
        }
    }

    public static void chiama(String azione, RequestParams rp, TextHttpResponseHandler risposta) {
        // The check only shows a dialog; the post below is made either way, and its handler
        // receives the outcome.
        if (!hasConnectivity(mem().ma, true)) {
            mem().showMSG(mem().getLbl("TITLENOCONN"), mem().getLbl("DESCRNOCONN"));
        }
        // Ports 80 and 443 are given for plain and TLS connections.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // With the default fields, action "login" posts to urlService +
        // "?action=login&IDLocation=1&IDLang=1".
        client.post(mem().urlService + "?action=" + azione + "&IDLocation=" + mem().location + "&IDLang=" + mem().lang, rp, risposta);
    }

    public static boolean hasConnectivity(Context context, boolean ancheMobile) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With ancheMobile false, an active mobile connection counts as none; a missing or
        // disconnected network always gives false.
        return ni != null && ni.isConnected() && (ancheMobile || ni.getType() != ConnectivityManager.TYPE_MOBILE);
    }

    public static String getPriceFormat(double prezzo) {
        // Locale.ITALY puts a comma before the two decimals, so 14.4 becomes "€ 14,40".
        return "€ " + String.format(Locale.ITALY, "%.2f", prezzo);
    }

    public static void checkLogin(final Context context, String email, String password, boolean chiudiDopo, String tipoLogin, String idSocial,
                                  String tokenSocial, String nome, String cognome, String emailSocial, String phone) {
        RequestParams rp = new RequestParams();
        // Facebook logins send the social email in the email field; every other login type sends
        // the typed email.
        rp.add("email", tipoLogin.equals("FACEBOOK") ? emailSocial : email);
        rp.add("password", password);
        rp.add("tipoLogin", tipoLogin);
        rp.add("idSocial", idSocial);
        rp.add("tokenSocial", tokenSocial);
        rp.add("nome", nome);
        rp.add("cognome", cognome);
        rp.add("phone", phone);
        chiama("login", rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", "LOGIN:" + responseString);
                // On a good reply, accedi has already saved the user before the account tab is
                // selected.
                if (mem().accedi(responseString, context)) {
                    mem().ma.cambiaFragment(R.id.navigation_account);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    private static EditText campo(Context context, LinearLayout ll, String chiave) {
        EditText edt = new EditText(context);
        edt.setHint(mem().getLbl(chiave) + "...");
        // The fields appear in the order in which campo is called.
        ll.addView(edt);
        return edt;
    }

    private static void chiediDati(Context context, LinearLayout ll, String titolo, MaterialDialog.SingleButtonCallback conferma) {
        Custom c = new Custom();
        // The header takes ColorBgBtn, and only the positive button runs conferma, which reads the
        // fields that were added to ll.
        new MaterialStyledDialog.Builder(context)
                .setTitle(c.getCustomFont(mem().getLbl(titolo), true))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(Color.parseColor(mem().ColorBgBtn))
                .setCustomView(ll, 20, 10, 20, 10)
                .setPositiveText(c.getCustomFont(mem().getLbl("ENTRA"), true))
                .setNegativeText(c.getCustomFont(mem().getLbl("ANNULLA"), true))
                .onPositive(conferma)
                .show();
    }

    public static void showLoginDialog(final Context context, final boolean chiudiDopo) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText edtEmail = campo(context, ll, "EMAIL");
        final EditText edtPwd = campo(context, ll, "PASSWORD");
        edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        chiediDati(context, ll, "ACCEDI", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // An email login leaves all the social fields empty.
                checkLogin(context, edtEmail.getText().toString(), edtPwd.getText().toString(), chiudiDopo, "EMAIL", "", "", "", "", "", "");
            }
        });
    }

    public static void showLoginRecuperaPassword(final Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText edtEmail = campo(context, ll, "EMAIL");
        chiediDati(context, ll, "RECPWD", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                RequestParams rp = new RequestParams();
                rp.add("email", edtEmail.getText().toString());
                chiama("recuperaPassword", rp, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("GINGU", "RECUPERO:" + responseString);
                        try {
                            // A reply with a "msg" field is shown as a notice; any other reply
                            // goes through erroreServizio.
                            showMsg(context, new JSONObject(responseString).getString("msg"));
                        } catch (Exception e) {
                            mem().showError(erroreServizio(responseString), context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("GINGU", "ERROR");
                    }
                });
            }
        });
    }
}
