/*
 * Runs account-screen scenarios against the activity ma and the service object servizio inherited
 * from ProvaBase. The scenarios are login with a wrong then right password, password recovery,
 * registration with a delivery point, profile rows with coins and credit, editing phone and
 * address, password change, logout, admin switching of a shop and Facebook login. Helpers read the
 * profile ListView by building each row through its adapter, find rows by type with posizione and
 * fill dialog fields in order before pressing the positive button. Many steps wait with aspetta
 * because the screen changes only after asynchronous service replies.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessTokenTracker;
import com.facebook.Profile;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanbevo.citypizza.CityPizza.Citta.CittaActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import servizio.ServizioStandIn;

public class AccountTest extends ProvaBase {
    /**
     * The positive button index, passed to premi to confirm a dialog.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;

    private ListView lista() {
        return ma.findViewById(R.id.listUserDetail);
    }

    private TextView riga(int i) {
        // Builds a fresh row from the adapter with no recycled view, so it reads what the adapter
        // would render now.
        return lista().getAdapter().getView(i, null, lista()).findViewById(R.id.txtValue);
    }

    private String testo(String tipo) {
        int i = posizione(tipo);
        // Returns null when no row of that type exists, so aspetta conditions can poll until the
        // row appears.
        return i < 0 ? null : riga(i).getText().toString();
    }

    private List<String> righe() {
        List<String> r = new ArrayList<>();
        // Collects every row's text in adapter order, for whole-list comparisons.
        for (int i = 0; i < lista().getAdapter().getCount(); i++) r.add(riga(i).getText().toString());
        return r;
    }

    private AlertDialog tocca(String tipo) {
        toccaRiga(tipo);
        // Taps the row of the given type and returns the dialog that the tap opens.
        return dialogo();
    }

    private String salvato(String chiave) {
        // Reads the "utente" preferences; a missing key comes back as an empty string, which the
        // logout test relies on.
        return ma.getSharedPreferences("utente", 0).getString(chiave, "");
    }

    private String titolo() {
        return ((TextView) ma.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Accede e aspetta la scheda profilo completa (le righe arrivano dopo getUser). */
    private void entra(String email, String password) throws InterruptedException {
        accedi(email, password);
        // The test expects the invite row last in the profile list, so its presence means every
        // row has arrived.
        aspetta(() -> posizione("INVITAAMICOSMS") >= 0);
    }

    private AlertDialog compila(AlertDialog d, String... valori) {
        List<EditText> campi = trovaCampi(d);
        // Values go into the dialog's edit fields in order, and fields beyond the values keep
        // their content. With no values it only presses OK, as the admin test does.
        for (int i = 0; i < valori.length; i++) campi.get(i).setText(valori[i]);
        premi(d, OK);
        return d;
    }

    @Test
    public void accessoPasswordSbagliataPoiGiusta() throws InterruptedException {
        accedi(MARIO, "sbagliata");
        AlertDialog errore = nuovoDialogo(dialogo());
        assertEquals("Email o password non corretti", messaggio(errore));
        // A failed login must leave no logged user and keep the login button on screen.
        assertNull(Utility.mem().getUserLogged(ma));
        assertNotNull(ma.findViewById(R.id.bttAccedi));
        premi(errore, OK);

        accedi(MARIO, "pizza123");
        aspetta(() -> Utility.mem().getUserLogged(ma) != null);
        // The saved token must equal the one servizio holds for that user.
        assertEquals(servizio.perEmail(MARIO).token, salvato("token"));
        assertEquals("Mario", titolo());
        assertNull(ma.findViewById(R.id.bttAccedi));
    }

    @Test
    public void recuperoPasswordMostraLaRisposta() throws InterruptedException {
        tab(R.id.navigation_account);
        ma.findViewById(R.id.bttPasswordDimenticata).performClick();
        AlertDialog d = compila(dialogo(), MARIO);
        assertEquals("Ti abbiamo inviato le istruzioni per recuperare la password a " + MARIO, messaggio(nuovoDialogo(d)));
        // servizio.recuperi records each address a recovery was requested for; exactly one request
        // is expected.
        assertEquals(List.of(MARIO), servizio.recuperi);
    }

    @Test
    public void registrazioneConPuntoDiConsegna() throws InterruptedException {
        tab(R.id.navigation_account);
        ma.findViewById(R.id.bttRegistrati).performClick();
        RegistratiActivity reg = apri(ma, RegistratiActivity.class);
        // Waits for all three delivery points before opening CittaActivity, so its list is
        // complete.
        aspetta(() -> Utility.mem().punticonsegnaTutti.size() == 3);

        reg.findViewById(R.id.bttPuntoConsegna).performClick();
        CittaActivity citta = apri(reg, CittaActivity.class);
        ListView punti = citta.findViewById(R.id.listFilter);
        List<String> nomi = new ArrayList<>();
        for (int i = 0; i < punti.getAdapter().getCount(); i++) {
            nomi.add(((TextView) punti.getAdapter().getView(i, null, punti)).getText().toString());
        }
        assertEquals(List.of("Piazza Duomo", "Stazione Centrale", "Porta Nuova"), nomi);
        // Picks index 1, Stazione Centrale; a later assertion expects its ID "2" on the new user.
        punti.performItemClick(punti.getAdapter().getView(1, null, punti), 1, 1);
        citta.findViewById(R.id.bttCompletato).performClick();
        assertTrue(citta.isFinishing());

        int[] campi = {R.id.edtNome, R.id.edtCognome, R.id.edtEmail, R.id.edtPassword, R.id.edtPhone, R.id.edtAddress};
        String[] valori = {"Anna", "Verdi", MARIO, "segreta", "3470000000", "Via Po 2"};
        for (int i = 0; i < campi.length; i++) ((EditText) reg.findViewById(campi[i])).setText(valori[i]);
        reg.findViewById(R.id.bttRegistrati).performClick();
        // MARIO is already registered, so the first attempt must fail with the duplicate-email
        // message and log nobody in.
        AlertDialog errore = nuovoDialogo(dialogo());
        assertEquals("Email già registrata", messaggio(errore));
        assertNull(Utility.mem().getUserLogged(ma));
        premi(errore, OK);

        ((EditText) reg.findViewById(R.id.edtEmail)).setText("anna@example.com");
        // Only the email changes; the other fields and the chosen point are reused.
        reg.findViewById(R.id.bttRegistrati).performClick();
        aspetta(() -> Utility.mem().getUserLogged(ma) != null);
        ServizioStandIn.Utente anna = servizio.perEmail("anna@example.com");
        assertEquals("2", anna.idPuntoConsegna);
        assertEquals(anna.token, salvato("token"));
        assertTrue(reg.isFinishing());
        assertEquals("Anna", titolo());
        // The delivery point row appears only after the profile reload, hence the wait.
        aspetta(() -> "Stazione Centrale".equals(testo("PUNTOCONSEGNA")));
    }

    @Test
    public void dettagliDelProfiloConCoinsECredito() throws InterruptedException {
        entra(MARIO, "pizza123");
        // The credit row text depends on the credit: at 7.5 it says what is still missing, and at
        // 60 it shows the residue and a 50 cap, each in its own colour.
        assertEquals(List.of(MARIO, "3331234567", "Via Roma 1", "Cambia password", "I miei coupon", "Piazza Duomo", "Qr Code",
                "Convenzioni", "Coins collezionati 👉 40", "Ti mancano ancora € 2,50 per usare il credito", "Invita un amico"), righe());
        assertEquals(Color.parseColor("#d68100"), riga(posizione("CREDITO")).getCurrentTextColor());
        assertEquals(40, Utility.mem().u.coins);
        assertEquals(7.5, Utility.mem().u.credito, 0);

        // Changing the value on servizio and then switching tabs away and back forces a fresh
        // profile load.
        servizio.perEmail(MARIO).credito = 60;
        tab(R.id.navigation_home);
        tab(R.id.navigation_account);
        aspetta(() -> posizione("INVITAAMICOSMS") >= 0);
        assertEquals("Credito residuo 👉 € 60,00\nPuoi usare al massimo € 50,00", testo("CREDITO"));
        assertEquals(Color.parseColor("#007506"), riga(posizione("CREDITO")).getCurrentTextColor());
    }

    @Test
    public void modificaTelefonoEIndirizzo() throws InterruptedException {
        entra(MARIO, "pizza123");
        // The row count is captured so that the waits also check that an edit neither adds nor
        // drops rows.
        int quante = lista().getAdapter().getCount();
        AlertDialog d = tocca("PHONE");
        assertEquals("3331234567", trovaCampi(d).get(0).getText().toString());
        compila(d, "3479999999");
        aspetta(() -> "3479999999".equals(testo("PHONE")) && lista().getAdapter().getCount() == quante);
        compila(tocca("ADDRESS"), "Via Milano 5");
        aspetta(() -> "Via Milano 5".equals(testo("ADDRESS")) && lista().getAdapter().getCount() == quante);

        assertEquals("3479999999", servizio.perEmail(MARIO).phone);
        assertEquals("Via Milano 5", servizio.perEmail(MARIO).address);
        // Each edit must reach both servizio and the local preferences.
        assertEquals("3479999999", salvato("phone"));
        assertEquals("Via Milano 5", salvato("address"));
    }

    @Test
    public void cambioPassword() throws InterruptedException {
        entra(MARIO, "pizza123");
        AlertDialog d = compila(tocca("CHANGEPWD"), "pizza123", "altra1", "altra2");
        // A new password that differs from its confirmation must produce the invalid-password
        // message.
        assertEquals("La nuova password non è valida oppure non coincide con la conferma", messaggio(nuovoDialogo(d)));
        // Dismisses the error dialog before the next attempt opens another one.
        premi(dialogo(), OK);

        d = compila(tocca("CHANGEPWD"), "pizza123", "nuova1", "nuova1");
        assertEquals("Procedura completata, se i dati sono corretti la password verrà modificata.", messaggio(nuovoDialogo(d)));
        assertEquals("nuova1", servizio.perEmail(MARIO).password);

        // Logging out and back in with the new password shows that the change took effect.
        Utility.mem().logoutUser();
        accedi(MARIO, "nuova1");
        aspetta(() -> Utility.mem().getUserLogged(ma) != null);
    }

    @Test
    public void uscita() throws InterruptedException {
        entra(MARIO, "pizza123");
        View esci = ma.findViewById(R.id.bttEsci);
        assertEquals(View.VISIBLE, esci.getVisibility());
        esci.performClick();
        // The exit button asks for confirmation, and OK performs the logout.
        premi(dialogo(), OK);
        aspetta(() -> Utility.mem().getUserLogged(ma) == null);
        // After logout the token reads back as the empty default and the home tab is selected.
        assertEquals("", salvato("token"));
        assertEquals(R.id.navigation_home, ((BottomNavigationView) ma.findViewById(R.id.nav_view)).getSelectedItemId());
        tab(R.id.navigation_account);
        assertNotNull(ma.findViewById(R.id.bttAccedi));
    }

    /** Il flavour aggregatore, solo per il test dell'admin: R.string.isAggregatore vale "1". */
    @Implements(Resources.class)
    public static class Aggregatore extends ShadowResources {
        /**
         * Robolectric injects the real Resources this shadow wraps; it serves every id other than
         * isAggregatore.
         */
        @RealObject
        private Resources risorse;

        @Implementation
        protected String getString(int id) {
            // For any other id, getText(id).toString() returns the real string resource.
            return id == R.string.isAggregatore ? "1" : risorse.getText(id).toString();
        }
    }

    @Test
    @Config(shadows = Aggregatore.class)
    public void adminAccendeESpegneIlServizio() throws InterruptedException {
        // Runs under the Aggregatore shadow, so the app reads isAggregatore as "1".
        accedi("admin@example.com", "admin123");
        aspetta(() -> posizione("LOCALEADMIN") >= 0);
        assertEquals("CityPizza Centro - attivo", testo("LOCALEADMIN"));
        // compila with no values only confirms the dialog, which switches the shop from active to
        // inactive.
        compila(tocca("LOCALEADMIN"));
        aspetta(() -> "CityPizza Centro - disattivo".equals(testo("LOCALEADMIN")));
        // The first shop in servizio.locali must now hold ServizioAttivo "0".
        assertEquals("0", servizio.locali.get(0).get("ServizioAttivo"));
    }

    @Test
    public void accessoConFacebook() throws Exception {
        tab(R.id.navigation_account);
        View fb = ma.findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, fb.getVisibility());
        fb.performClick();
        // Facebook login asks for a phone number in a dialog before it completes.
        compila(nuovoDialogo(dialogo()), "3401112223");
        aspetta(() -> Utility.mem().getUserLogged(ma) != null);

        // The new user is looked up by the profile email and must store the profile ID as idSocial
        // and the typed phone.
        ServizioStandIn.Utente luca = servizio.perEmail(Profile.EMAIL);
        assertEquals(Profile.ID, luca.idSocial);
        assertEquals("3401112223", luca.phone);
        assertEquals(luca.token, salvato("token"));
        assertEquals("Luca", titolo());

        // Un solo tracker resta in ascolto, e l'uscita da Facebook chiude anche la sessione dell'app.
        assertEquals(1, trackerAttivi());
        ma.findViewById(R.id.login_button).performClick();
        aspetta(() -> Utility.mem().getUserLogged(ma) == null);
        // After the Facebook logout the home tab is selected again.
        assertEquals(R.id.navigation_home, ((BottomNavigationView) ma.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    private static int trackerAttivi() throws Exception {
        // Reads the private static trackers list of AccessTokenTracker by reflection; the expected
        // size of 1 means no duplicate tracker was registered.
        Field f = AccessTokenTracker.class.getDeclaredField("trackers");
        f.setAccessible(true);
        return ((List<?>) f.get(null)).size();
    }
}
