/*
 * Builds the account tab, choosing between a sign-in screen and a profile screen by whether a
 * stored user with a non-empty token exists. For a signed-in user it fills the shared row list
 * dettagli with fixed rows, then chains up to two server requests (coins and credit, then admin
 * locations), each calling the next step from its HTTP callback; fillData binds the list only at
 * the end of that chain. Facebook sign-in is wired through a LoginButton whose result comes back
 * via onActivityResult. fetchProfile then reads the Graph "me" object and, when no app session
 * exists, asks for a phone number and signs in with Utility.checkLogin. Row taps dispatch on the
 * row type to activities or edit dialogs, and phone or address edits are posted and the tab
 * rebuilt.
 */
package com.lanbevo.citypizza.CityPizza.ui.Account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Convenzioni.ConvenzioniActivity;
import com.lanbevo.citypizza.CityPizza.Convenzioni.MyQrCodeActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.User;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Coupon.CouponActivity;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.UserDetail;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.SpinWheel.SpinWheelActivity;
import com.lanbevo.citypizza.CityPizza.Utente.InvitaAmicoActivity;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;
import com.lanbevo.citypizza.CityPizza.Utente.UserDetailListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the account tab; its list rows live in dettagli, and generalView and crtView hold
 * the roots built in onCreateView.
 */
public class AccountFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key for the second string argument; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; stays null when the fragment has no arguments bundle.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Created by initFacebook only when the LOGINFACEBOOK module is on; onActivityResult hands
     * activity results to it so the LoginButton callback fires.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced on every Graph "me" response in fetchProfile; onDestroy stops whichever tracker is
     * current.
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Root of the signed-in layout; fillData looks up the list inside it, so fillData needs
     * initUserLogged to have run first.
     */
    View generalView;
    /**
     * Root of whichever layout onCreateView built; sistemaButtonFb finds its buttons through it,
     * so it must be set before that call.
     */
    View crtView;
    /**
     * Rows behind the profile list, in display order: email, phone, address, change password,
     * coupons, optional delivery point, QR code, optional agreements row, then server rows for
     * coins, credit and invite, then admin locations. The click handler reads it by position.
     */
    final List<UserDetail> dettagli = new ArrayList<>();
    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // onCreate reads these values back from the same arguments bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the plain constructor and no arguments were set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Signed in means a stored user exists and its token is non-empty; the null test comes
        // first so the token is never read on a null user.
        if(Utility.mem().getUserLogged(getContext())==null || Utility.mem().getUserLogged(getContext()).token.equals("") )
        {
        view= initUserNotLogged(inflater, container);
        // Set before any button lookup so later helpers that use crtView see the layout just
        // built.
        crtView = view;
        initFacebook(view);
        }
        else
        {
          view=  initUserLogged(inflater, container);
           crtView = view;
          initFacebook(view);
            // Runs only on the signed-in screen, after initFacebook has made the Facebook button
            // visible, so it can switch which of the two buttons remains visible.
            sistemaButtonFb();
        }

        // Applies only when the isAggregatore resource equals "1" and an address is known. It puts
        // the address into the activity's action bar title, hides the bar, and on API 21 and above
        // clears the fullscreen window flag.
        if(getResources().getString(R.string.isAggregatore)!=null && getResources().getString(R.string.isAggregatore).equals("1"))
        {
             if(!Utility.mem().myAddress.equals("") )
             {
                 Utility.mem().ma.getSupportActionBar().setTitle( Utility.mem().myAddress);

                 Utility.mem().ma.getSupportActionBar().hide();


                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    Utility.mem().ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
             }

        }
        // Asks the parent container to redraw now that the new view is ready.
        container.invalidate();
        return view;

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        Log.i("GINGU","ONACTIVITYRESULT");
        Log.i("GINGU",""+Utility.mem().ma);
        // Because the LoginButton is bound to this fragment, the Facebook login result arrives
        // here and is forwarded to the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data );
        Log.v("GINGU", "onActivityResult called requestCode " + requestCode
                + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        // Stops the token tracker so a later Facebook logout cannot log the app user out and
        // switch tabs after this fragment is gone.
        if (accessTokenTracker != null) accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Applies only when the Facebook module is on. Without a Facebook token the app's own logout
     * button is shown and the Facebook button hidden; with a token the Facebook button is shown
     * and the app's logout button hidden.
     */
    private void sistemaButtonFb()
    {
        if(CityGram.getModulo("LOGINFACEBOOK"))
        {
            if (AccessToken.getCurrentAccessToken() == null)
            {
                crtView.findViewById(R.id.bttEsci).setVisibility(View.VISIBLE);
                crtView.findViewById(R.id.login_button).setVisibility(View.INVISIBLE);

            }
            else
            {
                crtView.findViewById(R.id.login_button).setVisibility(View.VISIBLE);
                crtView.findViewById(R.id.bttEsci).setVisibility(View.INVISIBLE);

            }
        }
    }
    /**
     * Sends an async Graph "me" request with the current Facebook token. It is called once when
     * initFacebook sets up the button and again after each successful login. The response callback
     * always installs a fresh tracker, then prompts for a phone number only when there is no app
     * session but a Facebook token is present.
     */
    private void fetchProfile()
    {

        Log.i("GINGU","ACCESS FB:"+AccessToken.getCurrentAccessToken() );
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response)
                    {
                        // The tracker logs the app user out and returns to home when the Facebook
                        // token becomes null, which keeps the app session tied to the Facebook
                        // one. Only the latest tracker listens; onDestroy stops it.
                        if (accessTokenTracker != null) accessTokenTracker.stopTracking();
                        accessTokenTracker = new AccessTokenTracker()
                        {
                            @Override
                            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
                            {
                                if (currentAccessToken == null)
                                {
                                    Log.i("GINGU","LOGOUT FACEBOOOOK");
                                    Utility.mem().logoutUser();
                                    Utility.mem().ma.cambiaFragment(R.id.navigation_home);
                                }
                            }
                        };
                        try
                        {
                            // With an app session already open, only the tracker is installed and
                            // no dialog appears.
                            if( (Utility.mem().getUserLogged(AccountFragment.this.getContext())==null || Utility.mem().getUserLogged(AccountFragment.this.getContext()).token.equals(""))  && AccessToken.getCurrentAccessToken()!=null)
                            {


                                Custom c= new Custom();
                                // The phone number typed here is the only value in the login call
                                // that does not come from the Graph response.
                                final EditText edt = new EditText(Utility.mem().ma);
                                edt.setHint(Utility.mem().getLbl("PHONE")+"...");
                                LinearLayout ll = new LinearLayout(Utility.mem().ma);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.addView(edt);
                                // Color.parseColor throws on a malformed color string; that lands
                                // in the outer catch and no dialog is shown.
                                int color = Color.parseColor(Utility.mem().ColorBgBtn);
                                new MaterialStyledDialog.Builder(Utility.mem().ma)
                                        .setTitle(c.getCustomFont(Utility.mem().getLbl("PRENDITELTITLE"),true))
                                        .setDescription(c.getCustomFont(Utility.mem().getLbl("PRENDITELBODY"),false))
                                        .setStyle(Style.HEADER_WITH_TITLE)
                                        .setHeaderColorInt(color)
                                        .setCustomView(ll, 20,10,20,10)
                                        .setPositiveText(c.getCustomFont(Utility.mem().getLbl("ENTRA"),true))
                                        .setNegativeText(c.getCustomFont(Utility.mem().getLbl("ANNULLA"),true))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                try
                                                {
                                                // Reads id, first_name, last_name and email from the
                                                // Graph object; org.json getString throws when a
                                                // field is absent, for example when email was not
                                                // granted. The catch then logs it and no login is
                                                // attempted.
                                                Utility.checkLogin(Utility.mem().ma, "",  "", false, "FACEBOOK", object.getString("id"), AccessToken.getCurrentAccessToken().getToken(), object.getString("first_name"), object.getString("last_name"), object.getString("email"),edt.getText().toString());
                                                }
                                                catch (Exception ecc)
                                                {
                                                    Log.i("GINGU","FACEBOOK: "+ecc.getMessage());
                                                }

                                            }
                                        }).show();

                            }

                        }catch (Exception ecc)
                        {
                            Log.i("GINGU","FACEBOOK: "+ecc.getMessage());
                        }
                    }

                });
                // The fields requested here include everything the login call above reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
                }

    /**
     * Does nothing unless the LOGINFACEBOOK module is on, in which case callbackManager also stays
     * unset.
     */
    private void initFacebook(View view)
    {

        Log.i("GINGU","PROVO MOSTRO BOTTONE FRAGMENT" );
        if(CityGram.getModulo("LOGINFACEBOOK"))
        {
            Log.i("GINGU","MOSTRO BOTTONE" );
            view.findViewById(R.id.login_button).setVisibility(View.VISIBLE);
            callbackManager = CallbackManager.Factory.create();

            LoginButton buttonFB = view.findViewById(R.id.login_button);
            buttonFB.setReadPermissions("user_friends");
            buttonFB.setReadPermissions("public_profile");
            buttonFB.setReadPermissions("email");

            // Binds the button to this fragment so the login activity's result is delivered to
            // this fragment's onActivityResult.
            buttonFB.setFragment(this);


            buttonFB.registerCallback(
                    callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i("GINGU","FACBOOOOOOOOOOOO LOGIN");
                            Log.i("GINGU",loginResult.getAccessToken().getUserId());

                            // Asks the SDK to load the Profile for the new token, then
                            // fetchProfile runs the Graph request that drives the app sign-in.
                            Profile.fetchProfileForCurrentAccessToken();
                            fetchProfile();
                        }

                        @Override
                        public void onCancel() {
                            Log.i("GINGU","FACEBOOK CANCEL");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.i("GINGU","FACBOOOOOOOOOOOO ERROR");
                        }
                    });

            // Called at setup as well, so a Facebook token left from an earlier session starts the
            // tracker and the phone prompt without a new login.
            fetchProfile();

        }
    }



    /**
     * Clears dettagli first so a second onCreateView on the same fragment instance starts from an
     * empty list instead of appending duplicates. It then adds the five base rows. The
     * change-password and coupons rows carry labels as their value; taps are dispatched on the
     * type, not the value.
     */
    private void fillAllData(User u)
    {
        dettagli.clear();
        final UserDetail uEmail = new UserDetail();
        uEmail.type = "EMAIL";
        uEmail.icon = R.drawable.email;
        uEmail.value =u.email;
        dettagli.add(uEmail);
        final UserDetail uPhone = new UserDetail();
        uPhone.type = "PHONE";
        uPhone.icon = R.drawable.phone;
        uPhone.value =u.phone;
        dettagli.add(uPhone);
        final UserDetail uAddress = new UserDetail();
        uAddress.type = "ADDRESS";
        uAddress.icon = R.drawable.address;
        uAddress.value =u.address;
        dettagli.add(uAddress);



        final UserDetail uChangePwd = new UserDetail();
        uChangePwd.type = "CHANGEPWD";
        uChangePwd.icon = R.drawable.salvadanaio;
        uChangePwd.value =Utility.mem().getLbl("Cambia password");
        dettagli.add(uChangePwd);

        final UserDetail uMieiCoupon = new UserDetail();
        uMieiCoupon.type = "MIEICOUPON";
        uMieiCoupon.icon = R.drawable.salvadanaio;
        uMieiCoupon.value =Utility.mem().getLbl("I miei coupon");
        dettagli.add(uMieiCoupon);


    }
    /**
     * Relies on onCreateView having checked that a stored user exists. The method returns before
     * any server request answers, so the list stays unbound until fillData runs at the end of the
     * request chain.
     */
    private View initUserLogged(LayoutInflater inflater, ViewGroup container)
    {
        generalView = inflater.inflate(R.layout.activity_user_logged, container, false);
        TextView txtTitle = generalView.findViewById(R.id.txtTitle);
        txtTitle.setTextColor(Color.parseColor(Utility.mem().ColorText));
        User u = Utility.mem().getUserLogged(getContext());
        txtTitle.setText(u.nome);

        fillAllData(u);
        // Adds a delivery-point row only when the user has a delivery point with a non-empty name.
        if(u.puntoConsegna!=null && !u.puntoConsegna.nome.equals(""))
        {
            final UserDetail uPuntoConsegna = new UserDetail();
            uPuntoConsegna.type = "PUNTOCONSEGNA";
            uPuntoConsegna.icon = R.drawable.address;
            uPuntoConsegna.value =u.puntoConsegna.nome;
            dettagli.add(uPuntoConsegna);
        }


        final UserDetail uQrCode = new UserDetail();
        uQrCode.type = "QRCODE";
        uQrCode.icon = R.drawable.salvadanaio;
        uQrCode.value =Utility.mem().getLbl("Qr Code");
        dettagli.add(uQrCode);

        if(CityGram.getModulo("CONVENZIONI")) {
            final UserDetail uConvenzioni = new UserDetail();
            uConvenzioni.type = "CONVENZIONI";
            uConvenzioni.icon = R.drawable.salvadanaio;
            uConvenzioni.value = Utility.mem().getLbl("CONVENZIONI");
            dettagli.add(uConvenzioni);
        }
        // With COINPREMI on, caricaPrimaIDettagli finishes by calling controllaSeAdmin; otherwise
        // controllaSeAdmin runs directly. Either way fillData is reached once the chain ends.
        if(CityGram.getModulo("COINPREMI"))
        {
            caricaPrimaIDettagli();
        }
        else
        {
            controllaSeAdmin();
        }
        Button bttEsci = generalView.findViewById(R.id.bttEsci);
        bttEsci.setText(Utility.mem().getLbl("ESCI"));


        bttEsci.setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        // MULTIPLY tints the button's existing background drawable with the theme background color
        // instead of replacing it.
        bttEsci.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);
        bttEsci.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                Custom c=new Custom();
                // After confirmation the stored user is logged out and the activity switches to
                // the home tab.
                new MaterialStyledDialog.Builder(getContext())
                        .setDescription(c.getCustomFont(Utility.mem().getLbl("CONFERMALOGOUT"),false))
                        .setTitle(c.getCustomFont(Utility.mem().getLbl("USCIRE"),true))
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setIcon(R.drawable.warningb)
                        .setHeaderColor(R.color.warning)
                        .withDarkerOverlay(true)
                        .setPositiveText(c.getCustomFont(Utility.mem().getLbl("ESCI"),true))
                        .setNegativeText(c.getCustomFont(Utility.mem().getLbl("ANNULLA"),true))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Utility.mem().logoutUser();
                                Utility.mem().ma.cambiaFragment(R.id.navigation_home);
                            }
                        })
                        .show();




            }
        });
        // This button opens the password-recovery dialog; the in-app password change is reached
        // through the CHANGEPWD row instead.
        Button bttCambiaPwd = generalView.findViewById(R.id.bttCambiaPwd);


        bttCambiaPwd.setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        bttCambiaPwd.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);
        bttCambiaPwd.setText(Utility.mem().getLbl("RECPWD"));


        bttCambiaPwd.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                Utility.showLoginRecuperaPassword(getContext());
            }
        });

        // Fonts are applied after the texts are set.
        Custom c = new Custom();
        c.setFontText(txtTitle,true,24);
        c.setFontButton(bttCambiaPwd,true,24,true);
        c.setFontButton(bttEsci,false,24,true);
        return generalView;
    }

    /**
     * Adds the coin, credit and invite rows from the getUser response, then always hands over to
     * controllaSeAdmin, on success or failure.
     */
    private void caricaPrimaIDettagli()
    {
        // Only shows a message; the request below is still sent, and if it fails the failure path
        // still continues the chain.
        if(!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        // Client set up for port 80 for http and port 443 for https.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams rp = new RequestParams();
        rp.add("token",Utility.mem().getUserLogged(getContext()).token);
        // With CASHBACK on, the request asks for credit with its expiry rules for the current
        // location; otherwise it sends an empty location.
        if(CityGram.getModulo("CASHBACK"))
        {
            rp.add("usaScadenzaCredito","1");
            rp.add("IDLocation",Utility.mem().location);
        }
        else
        {
            rp.add("IDLocation","");
        }


        client.post(Utility.mem().urlService + "?action=getUser", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                Log.i("GINGUUSER","RESULT:"+responseStr+Utility.mem().urlService);

                try
                {

                    JSONArray jsonArr = new JSONArray(responseStr);
                    // Only the first element of the array is read; an empty array adds no rows.
                    if(jsonArr.length()>0)
                    {
                        final UserDetail uCoins = new UserDetail();
                        uCoins.type = "COIN";
                        uCoins.icon = R.drawable.salvadanaio;
                        // TotCoins arrives as a string, for example "12". A non-numeric value
                        // throws, which skips the credit rows.
                        Utility.mem().u.coins = Integer.parseInt(jsonArr.getJSONObject(0).getString("TotCoins"));
                        uCoins.value= Utility.mem().getLbl("COINSCOLLEZIONATI") + " 👉 "+jsonArr.getJSONObject(0).getString("TotCoins");
                         dettagli.add(uCoins);

                        final UserDetail uCredito = new UserDetail();
                        uCredito.type = "CREDITO";
                        uCredito.icon = R.drawable.salvadanaio;
                        // The credit row appears only when credit is above zero. Example with a
                        // minimum of 10 and a maximum of 30: credit 5 shows the still-missing
                        // label with 5 substituted for [IMPORTO] in orange. Credit 40 shows the
                        // remaining credit in green plus a note with 30 substituted for [MAX].
                        Double credito= Double.parseDouble(jsonArr.getJSONObject(0).getString("TotCredito"));
                        Utility.mem().u.credito = credito;

                        if(credito>0)
                        {
                            if(credito>=Utility.mem().mincashbackCredito)
                            {
                                String val=Utility.mem().getLbl("CREDITORESIDUO") + " 👉 "+Utility.getPriceFormat(credito);
                                if(credito.doubleValue()>Utility.mem().maxcashbackCredito)
                                {
                                    // Appends a line break and a small-text note as HTML, so the
                                    // row text is built as HTML rather than plain text.
                                    val+="<br/><small>"+Utility.mem().getLbl("MAXCREDITOUSABILE").replace("[MAX]",Utility.getPriceFormat(Utility.mem().maxcashbackCredito))+"</small>";
                                }
                                uCredito.value=val;
                                uCredito.color="#007506";


                            }
                            else
                            {
                                double diff=Utility.mem().mincashbackCredito-credito.doubleValue();
                                uCredito.value=Utility.mem().getLbl("TIMANCANOANCORA").replace("[IMPORTO]",Utility.getPriceFormat(diff));
                                uCredito.color="#d68100";
                            }

                            dettagli.add(uCredito);

                        }
                        // Sits inside the non-empty check, so the invite row needs both the module
                        // and a user returned by the server.
                        if(CityGram.getModulo("INVITAAMICOSMS")) {
                            final UserDetail uInvita = new UserDetail();
                            uInvita.type = "INVITAAMICOSMS";
                            uInvita.icon = R.drawable.salvadanaio;
                            uInvita.value = Utility.mem().getLbl("INVITAAMICOSMS");
                            dettagli.add(uInvita);
                        }
                    }
                }
                catch (Exception ecc)
                {
                    Log.i("ERRORE JsonARRAY",ecc.getMessage());
                }
                // Runs even if parsing failed or the array is empty, so the rows gathered so far
                // are still shown; a tab left meanwhile is not rebuilt.
                if (isAdded()) controllaSeAdmin();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU","ERROR");
                if (isAdded()) controllaSeAdmin();
            }
        });
    }

    /**
     * Adds admin location rows only for an aggregator build whose stored user has the role
     * "admin"; every other case goes straight to fillData.
     */
    private void controllaSeAdmin()
    {
        if(getResources().getString(R.string.isAggregatore)!=null && getResources().getString(R.string.isAggregatore).equals("1") && Utility.mem().getUserLogged(Utility.mem().ma)!=null && Utility.mem().getUserLogged(Utility.mem().ma).role.equals("admin")) {

            if(!Utility.hasConnectivity(Utility.mem().ma, true)) {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
            }
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            RequestParams rp = new RequestParams();
            rp.add("token",Utility.mem().getUserLogged(getContext()).token);



            client.post(Utility.mem().urlService + "?action=getLocaliByAdminUser", rp, new TextHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                    Log.i("GINGUUSER","RESULT:"+responseStr+Utility.mem().urlService);

                    try
                    {

                        JSONArray jsonArr = new JSONArray(responseStr);

                        // One row per location. value holds the ServizioAttivo flag, which
                        // changeServizioAttivo treats as active when it equals "1"; extraData
                        // holds the IDLocation sent when toggling; nome holds the display name.
                        for(int i=0;i<jsonArr.length();i++)
                        {
                            final UserDetail uLocale = new UserDetail();
                            uLocale.type = "LOCALEADMIN";
                            uLocale.icon = R.drawable.ic_home_black_24dp;
                            uLocale.value=jsonArr.getJSONObject(i).getString("ServizioAttivo");
                            uLocale.extraData=jsonArr.getJSONObject(i).getString("IDLocation");
                            uLocale.nome=jsonArr.getJSONObject(i).getString("Name");

                            dettagli.add(uLocale);
                        }
                    }
                    catch (Exception ecc)
                    {
                        Log.i("GINGU","ERROR"+ecc.getMessage());
                    }
                    // Runs even if parsing or the request failed, so the rows gathered so far are
                    // still shown; a tab left meanwhile is not rebuilt.
                    if (isAdded()) fillData();


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.i("GINGU","ERROR");
                    if (isAdded()) fillData();
                }
            });
        }
        else
        {
            // Without COINPREMI and admin rows this runs synchronously inside initUserLogged, so
            // the list is bound before the view is first returned.
            fillData();
        }
    }
    private void showMieiCoupon()
    {

    }
    /**
     * Builds three masked password fields on the activity context and passes their texts to
     * changePwd when the user confirms.
     */
    private void showCambiaPwd()
    {
        Custom c = new Custom();
        final  Context con= Utility.mem().ma;
        final EditText edtOld = new EditText(con);
        final EditText edtPwd = new EditText(con);
        final EditText edtConfPwd = new EditText(con);
        LinearLayout ll = new LinearLayout(con);
        ll.setOrientation(LinearLayout.VERTICAL);
        edtOld.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtConfPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

        edtOld.setHint(Utility.mem().getLbl("Attuale password...")+"...");
        edtPwd.setHint(Utility.mem().getLbl("Nuova Password...")+"...");
        edtConfPwd.setHint(Utility.mem().getLbl("Conferma nuova Password...")+"...");

        // The transformation method replaces each typed character with a dot on screen.
        edtOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtConfPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        ll.addView(edtOld);
        ll.addView(edtPwd);
        ll.addView(edtConfPwd);

        int color = Color.parseColor(Utility.mem().ColorBgBtn);
        new MaterialStyledDialog.Builder(con)
                .setTitle(c.getCustomFont(Utility.mem().getLbl("Cambia password"),true))
                .setDescription("")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(color)
                .setCustomView(ll, 20,10,20,10)
                .setPositiveText(c.getCustomFont(Utility.mem().getLbl("ENTRA"),true))
                .setNegativeText(c.getCustomFont(Utility.mem().getLbl("ANNULLA"),true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        changePwd(con,edtOld.getText().toString(),edtPwd.getText().toString(),edtConfPwd.getText().toString());

                    }
                }).show();
    }
    /**
     * Checks locally only that the new password equals the confirmation and is non-empty; the old
     * password is left to the server. Example: new "abc" with confirmation "abd" shows the
     * mismatch error and sends nothing.
     */
    private void changePwd(final Context context,String old,String nw,String conf)
    {
        if(nw.equals(conf) && !nw.equals("")) {

            if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
            }
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            RequestParams rp = new RequestParams();
            // The token and user id come from the stored user, which the signed-in screen
            // guarantees exists.
            rp.add("token", Utility.mem().getUserLogged(getContext()).token);
            rp.add("id", Utility.mem().getUserLogged(getContext()).id);
            rp.add("old", old);
            rp.add("new", nw);

            client.post(Utility.mem().urlService + "?action=cambiaPassword", rp, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                    Log.i("GINGUUSER", "RESULT:" + responseStr + Utility.mem().urlService);
                    // Any HTTP success shows the same neutral message, because the reply body is
                    // only logged and the message itself says the change happens only if the data
                    // were correct.
                    Utility.showMsg(context,Utility.mem().getLbl("Procedura completata, se i dati sono corretti la password verrà modificata."));


                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.i("GINGU", "ERROR");
                    Utility.mem().showError(Utility.mem().getLbl("ERRORESERVIZIO"),context);
                }
            });
        }
        else
        {
           Utility.mem().showError(Utility.mem().getLbl("La nuova password non è valida oppure non coincide con la conferma"),context);
        }
    }
    /**
     * Binds a new adapter over dettagli each time it is called. The click listener looks up the
     * tapped row in the same list by position and acts on its type. Row types not named below,
     * such as EMAIL, CREDITO or PUNTOCONSEGNA, do nothing when tapped.
     */
    private void fillData()
    {

        ListView listDetail = generalView.findViewById(R.id.listUserDetail);

        listDetail.setAdapter(new UserDetailListAdapter
                (getContext(), dettagli, 100,R.layout.userdetail_list_layout));

        listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("GINGU","CLICCATOOO");
                final UserDetail ud = dettagli.get(position);
                // A coin row opens the spin wheel only when COINSPINWHEEL is on; a fresh Ordine is
                // stored first so the wheel starts from an empty order.
                if(ud.type.equals("COIN") && CityGram.getModulo("COINSPINWHEEL"))
                {
                    Log.i("GINGU","SPINNNNN");

                    Utility.mem().ordine = new Ordine();
                    // The intent is built on the application context, but startActivity goes
                    // through the fragment, so the host activity launches it.
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), SpinWheelActivity.class);
                    startActivity(intent);
                }
               else if(ud.type.equals("INVITAAMICOSMS"))
               {
                   Intent intent = new Intent(FacebookSdk.getApplicationContext(), InvitaAmicoActivity.class);
                   startActivity(intent);

               }
               else if(ud.type.equals("CONVENZIONI"))
               {
                   Intent intent = new Intent(FacebookSdk.getApplicationContext(), ConvenzioniActivity.class);
                   startActivity(intent);
               }
               else if(ud.type.equals("QRCODE"))
               {
                   Intent intent = new Intent(FacebookSdk.getApplicationContext(), MyQrCodeActivity.class);
                   startActivity(intent);
               }
               else if(ud.type.equals("CHANGEPWD"))
               {
                   showCambiaPwd();
               }
               else if(ud.type.equals("MIEICOUPON"))
               {
                   Intent intent = new Intent(FacebookSdk.getApplicationContext(), CouponActivity.class);
                   startActivity(intent);
               }
               else if(ud.type.equals("PHONE") || ud.type.equals("ADDRESS"))
               {
                    Log.i("GINGU","MODIFICHIAMOOOO");
                    Custom c= new Custom();
                    final EditText edt = new EditText(Utility.mem().ma);
                   if(ud.type.equals("PHONE"))
                   {
                       edt.setText(Utility.mem().u.phone);
                   }
                   else if(ud.type.equals("ADDRESS"))
                   {
                       edt.setText(Utility.mem().u.address);
                   }
                    LinearLayout ll = new LinearLayout(Utility.mem().ma);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(edt);
                    int color = Color.parseColor(Utility.mem().ColorBgBtn);
                    new MaterialStyledDialog.Builder(Utility.mem().ma)
                            .setTitle(c.getCustomFont(Utility.mem().getLbl(ud.type),true))
                            .setStyle(Style.HEADER_WITH_TITLE)
                            .setHeaderColorInt(color)
                            .setCustomView(ll, 20,10,20,10)
                            .setPositiveText(c.getCustomFont(Utility.mem().getLbl("SALVA"),true))
                            .setNegativeText(c.getCustomFont(Utility.mem().getLbl("ANNULLA"),true))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                   if(ud.type.equals("PHONE"))
                                   {
                                       // Writes the edit into the in-memory user before
                                       // salvaUtente posts it; salvaUtente reads the new values
                                       // from there.
                                       Utility.mem().u.phone=edt.getText().toString();
                                   }
                                   else if(ud.type.equals("ADDRESS"))
                                   {
                                       Utility.mem().u.address=edt.getText().toString();
                                   }

                                    salvaUtente();

                                }
                            }).show();
                }
                else if(ud.type.equals("LOCALEADMIN"))
                {
                    changeServizioAttivo(ud);

                }

            }
        });

    }
    /**
     * A value of "1" shows the deactivate wording; any other value shows the activate wording. On
     * confirm the current value and location id are passed on.
     */
    private void changeServizioAttivo(final UserDetail ud)
    {
        String title="";
        String descr="";
        if(ud.value.equals("1"))
        {
            title=Utility.mem().getLbl("DISATTIVASERVIZIO");
            descr=Utility.mem().getLbl("VUOIDISATTIVARESERVIZIO");
        }
        else
        {
            title=Utility.mem().getLbl("ATTIVASERVIZIO");
            descr=Utility.mem().getLbl("VUOIATTIVARESERVIZIO");
        }
        Custom c = new Custom();
        new MaterialStyledDialog.Builder(getContext())
                .setDescription(c.getCustomFont(descr,false))
                .setTitle(c.getCustomFont(title,true))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCancelable(true)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setNegativeText(c.getCustomFont(Utility.mem().getLbl("ANNULLA"),false))
                .setPositiveText(c.getCustomFont(Utility.mem().getLbl("CONFERMA"),false))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        attivaDisattivaServizio(ud.value,ud.extraData);
                    }
                })
                .show();


    }
    /**
     * Sends the inverse of the current flag: "1" becomes "0", and anything else, for example "0"
     * or an empty string, becomes "1". On success, selecting the account item in the bottom
     * navigation rebuilds the list with fresh flags; a failure is only logged.
     */
    private void attivaDisattivaServizio(String newVal,String IDLocation)
    {
        String par="1";
        if(newVal.equals("1")) {
            par="0";
        }
        if(!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams rp = new RequestParams();
        rp.add("token",Utility.mem().getUserLogged(getContext()).token);
        rp.add("IDLocation",IDLocation);
        rp.add("newVal",par);



        client.post(Utility.mem().urlService + "?action=updateServizioAttivo", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                Log.i("GINGUUSER","RESULT:"+responseStr+Utility.mem().urlService);

                BottomNavigationView nv = Utility.mem().ma.findViewById(R.id.nav_view);
                nv.setSelectedItemId(R.id.navigation_account);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU","ERROR");
            }
        });

    }
    /**
     * Runs only when an in-memory user with a non-empty token exists; otherwise the edit is
     * neither sent nor saved. Phone and address go in the body, location and language in the query
     * string. On failure the edited values stay in memory but are not stored locally.
     */
    private void salvaUtente()
    {
        if(Utility.mem().u!=null && !Utility.mem().u.token.equals(""))
        {
            if(!Utility.hasConnectivity(Utility.mem().ma, true)) {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
            }
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            RequestParams rp = new RequestParams();
            rp.add("token", Utility.mem().u.token);
            rp.add("Phone",Utility.mem().u.phone);
            rp.add("Address",Utility.mem().u.address);



            client.post(Utility.mem().urlService + "?action=updateUser&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang, rp, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                    Log.i("GINGU", "RESULT:" + responseStr + Utility.mem().urlService);

                    // Stores the user locally before rebuilding, because the rebuilt tab reads the
                    // stored user. Reselecting the account tab rebuilds every row.
                    Utility.mem().saveDataUtente(Utility.mem().u,Utility.mem().ma);
                    Utility.mem().ma.cambiaFragment(R.id.navigation_account);



                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.i("GINGU", "ERROR");
                }


            });
        }

    }
    /**
     * Builds the sign-in screen with three buttons: register opens RegistratiActivity, sign in
     * opens the login dialog, and the recovery button opens the password-recovery dialog. Texts,
     * colors and fonts all come from Utility.mem() labels and theme strings.
     */
    private View initUserNotLogged(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(
                R.layout.activity_accedi, container, false);
        TextView intro = rootView.findViewById(R.id.txtIntro);
        intro.setText(Utility.mem().getLbl("CISIAMO"));
        intro.setTextColor(Color.parseColor(Utility.mem().ColorText));
        TextView oppure = rootView.findViewById(R.id.txtOppure);
        oppure.setText(Utility.mem().getLbl("OPPURE"));
        oppure.setTextColor(Color.parseColor(Utility.mem().ColorText));

        Button bttRegistrati = rootView.findViewById(R.id.bttRegistrati);
        bttRegistrati.setText(Utility.mem().getLbl("REGISTRATIBTT"));
        bttRegistrati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apriRegistrati();
            }
        });
        bttRegistrati.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        // Filled buttons are tinted with the button background color, while the recovery button
        // below gets the plain background color, like the secondary buttons on the signed-in
        // screen.
        bttRegistrati.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);


        Button bttAccedi = rootView.findViewById(R.id.bttAccedi);
        bttAccedi.setText(Utility.mem().getLbl("ACCEDI"));
        bttAccedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginDialog();
            }
        });
        bttAccedi.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        bttAccedi.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);


        Button bttRecPwd = rootView.findViewById(R.id.bttPasswordDimenticata);
        bttRecPwd.setText(Utility.mem().getLbl("RECPWD"));
        bttRecPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showLoginRecuperaPassword(getContext());
            }
        });
        bttRecPwd.setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        bttRecPwd.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);

        Custom c= new Custom();
        c.setFontButton(bttRegistrati,true,24,true);
        c.setFontButton(bttAccedi,true,24,true);
        c.setFontButton(bttRecPwd,false,20,true);
        c.setFontText(intro,true,22);
        c.setFontText(oppure,true,18);

        rootView.invalidate();

        return rootView;
    }
    private void showLoginDialog()
    {
        // Delegates to the shared login dialog with the flag set to false.
        Utility.showLoginDialog(getContext(),false);
    }
    private void apriRegistrati() {
        // Opens registration as a separate activity launched through this fragment's host.
        startActivity(new Intent(getContext(), RegistratiActivity.class));
    }
}
