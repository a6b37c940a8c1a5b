/*
 * Shared base for the Robolectric tests. Before each test it resets static state, points the app's
 * URLs at the new service and builds MainActivity into ma. After each test it stops the service.
 * Its helpers act as a user would: they tap tabs, profile rows and dialog buttons, and they read
 * dialogs and started intents. aspetta runs the main looper until a result from the service shows
 * up.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.UserDetail;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servizio.ServizioStandIn;

/** Avvia il servizio stand-in su una porta libera e l'app dal launcher (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaBase {
    /**
     * Email of the account the tests sign in with.
     */
    protected static final String MARIO = "mario@example.com";
    protected ServizioStandIn servizio;
    protected MainActivity ma;

    @Before
    public void avvia() throws Exception {
        // Static fields are not reset between tests on their own, so Utility's istanza and the
        // tracker list are reset by reflection.
        azzera(Utility.class, "istanza", null);
        azzera(AccessTokenTracker.class, "trackers", null);
        // Trackers were cleared just before, so clearing the token notifies none of them.
        AccessToken.setCurrentAccessToken(null);
        CityGram.moduli = null;
        servizio = new ServizioStandIn();
        // The port avvia returns is the one written into the base URL, which urlService then
        // extends.
        Utility.mem().baseURL = "http://127.0.0.1:" + servizio.avvia(0) + "/";
        Utility.mem().urlService = Utility.mem().baseURL + "service";
        // Android crea i provider del manifest all'avvio; Robolectric no: si crea quello di Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // MainActivity is built last, after the URLs are set, so its first requests reach this
        // service.
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void ferma() {
        servizio.ferma();
    }

    private static void azzera(Class<?> c, String campo, Object valore) throws Exception {
        Field f = c.getDeclaredField(campo);
        f.setAccessible(true);
        // A List field is cleared in place, keeping the object the class holds; any other field is
        // set to valore.
        if (f.get(null) instanceof List) {
            ((List<?>) f.get(null)).clear();
        } else {
            f.set(null, valore);
        }
    }

    /** Fa girare il looper principale, e l'orologio, finché la condizione vale (le risposte HTTP arrivano lì). */
    protected void aspetta(BooleanSupplier condizione) throws InterruptedException {
        // Fifteen seconds of wall-clock time are allowed; after that the assertion fails the test
        // with "tempo scaduto".
        long fine = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass moves the looper clock 50 ms and runs what is due, so delayed posts fire;
            // the sleep gives network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condizione.getAsBoolean()) {
                return;
            }
            assertTrue("tempo scaduto", System.currentTimeMillis() < fine);
            Thread.sleep(20);
        }
    }

    protected AlertDialog dialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Aspetta un nuovo dialogo aperto dopo quello dato. */
    protected AlertDialog nuovoDialogo(Dialog prima) throws InterruptedException {
        // The new dialog must also be showing, not just be the latest one created.
        aspetta(() -> ShadowDialog.getLatestDialog() != prima && ShadowDialog.getLatestDialog().isShowing());
        return dialogo();
    }

    protected static String messaggio(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static ArrayList<EditText> trovaCampi(Dialog d) {
        ArrayList<EditText> campi = new ArrayList<>();
        // Searches depth-first through the whole decor view, so fields inside a custom view are
        // returned in layout order.
        raccogli(d.getWindow().getDecorView(), campi);
        return campi;
    }

    private static void raccogli(View v, List<EditText> campi) {
        if (v instanceof EditText) {
            campi.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                raccogli(((ViewGroup) v).getChildAt(i), campi);
            }
        }
    }

    protected static void premi(Dialog d, int bottone) {
        ((AlertDialog) d).getButton(bottone).performClick();
    }

    /** Avvia l'attività che l'ultima schermata ha chiesto di aprire. */
    protected <T extends Activity> T apri(Activity da, Class<T> classe) {
        Intent intent = shadowOf(da).getNextStartedActivity();
        // Fails if the next started intent names another class; with no intent at all,
        // getComponent throws instead.
        assertTrue(intent.getComponent().getClassName().equals(classe.getName()));
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    protected void tab(int id) {
        ma.findViewById(id).performClick();
        // Idling runs the work posted by the tap before the caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posizione della riga del profilo di quel tipo, -1 se non c'è (o la lista non è ancora pronta). */
    protected int posizione(String tipo) {
        ListView l = ma.findViewById(R.id.listUserDetail);
        // The null checks let aspetta poll before the profile list exists or has an adapter.
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            if (((UserDetail) l.getAdapter().getItem(i)).type.equals(tipo)) return i;
        }
        return -1;
    }

    /** Tocca la riga del profilo di quel tipo, come fa l'utente. */
    protected void toccaRiga(String tipo) {
        ListView l = ma.findViewById(R.id.listUserDetail);
        int i = posizione(tipo);
        // Needs a position of 0 or more; with -1, getView receives an invalid position.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    /** Accede dal dialogo di login della scheda profilo (ACCEDI). */
    protected void accedi(String email, String password) {
        tab(R.id.navigation_account);
        ma.findViewById(R.id.bttAccedi).performClick();
        AlertDialog d = dialogo();
        // The first field found takes the email and the second the password, in raccogli's order.
        trovaCampi(d).get(0).setText(email);
        trovaCampi(d).get(1).setText(password);
        // Returns without waiting for the login reply, so callers poll for its effects, as
        // apriRiga does.
        premi(d, AlertDialog.BUTTON_POSITIVE);
    }
}
