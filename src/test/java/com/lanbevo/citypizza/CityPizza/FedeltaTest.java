/*
 * Covers the loyalty screens reached from rows of the profile list: coupons, the agreement code,
 * the prize wheel, the user's QR code and the SMS invite. Each test signs in through accedi, waits
 * for the row of the wanted type, taps it and builds the requested activity with apri. It then
 * drives that activity and checks both the UI and the user record held by the service. Tests edit
 * that record directly, before or during the run, to set up cases such as an empty coupon list, a
 * given coin balance or an existing agreement code.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanbevo.citypizza.CityPizza.Convenzioni.ConvenzioniActivity;
import com.lanbevo.citypizza.CityPizza.Convenzioni.MyQrCodeActivity;
import com.lanbevo.citypizza.CityPizza.Coupon.CouponActivity;
import com.lanbevo.citypizza.CityPizza.SpinWheel.SpinWheelActivity;
import com.lanbevo.citypizza.CityPizza.Utente.InvitaAmicoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import servizio.ServizioStandIn;

/** Coupon, convenzioni, ruota dei premi, QR code e invito, dalle righe della scheda profilo. */
public class FedeltaTest extends ProvaBase {

    /** Tocca la riga del profilo del tipo dato (le righe arrivano con getUser) e apre la schermata che chiede. */
    private <T extends Activity> T apriRiga(String tipo, Class<T> classe) throws InterruptedException {
        // Polling until posizione is non-negative keeps toccaRiga from calling getView with
        // position -1.
        aspetta(() -> posizione(tipo) >= 0);
        toccaRiga(tipo);
        // apri reads the next intent started by ma, so the tap must be the last start request made
        // before this call.
        return apri(ma, classe);
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String titolo(AlertDialog d) {
        // Looks the title up by the AppCompat alertTitle id in the decor view, where AppCompat's
        // AlertDialog lays out its title.
        return testo(d.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    @Test
    public void mieiCouponElencatiCopiatiONessuno() throws InterruptedException {
        accedi(MARIO, "pizza123");
        CouponActivity ca = apriRiga("MIEICOUPON", CouponActivity.class);
        ListView lv = ca.findViewById(R.id.listFilter);
        // Waiting for laid-out children, not just an adapter, guarantees getChildAt(0) below is
        // not null.
        aspetta(() -> lv.getChildCount() > 0);
        // A fresh service gives the user exactly one coupon, the welcome one checked next.
        assertEquals(1, lv.getCount());
        View r = lv.getChildAt(0);
        assertEquals("BENVENUTO", testo(r, R.id.txtCodice));
        assertEquals("Benvenuto: 10% di sconto", testo(r, R.id.txtTitolo));
        assertEquals(View.GONE, ca.findViewById(R.id.empty).getVisibility());
        // A row click copies that coupon's code to the clipboard and shows a toast whose text
        // begins with the copy message.
        lv.performItemClick(r, 0, 0);
        ClipboardManager cm = (ClipboardManager) ca.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BENVENUTO", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Codice copiato"));

        // Nessun coupon: la lista lascia il posto all'etichetta EMPTYINVITI.
        servizio.perEmail(MARIO).coupon.clear();
        // A second CouponActivity is started so the list is fetched again after the coupons were
        // cleared in the service.
        CouponActivity vuota = apriRiga("MIEICOUPON", CouponActivity.class);
        TextView empty = vuota.findViewById(R.id.empty);
        // Waits for an adapter rather than for rows, since with no coupons no row ever appears.
        aspetta(() -> ((ListView) vuota.findViewById(R.id.listFilter)).getAdapter() != null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Non hai ancora coupon", empty.getText().toString());
    }

    @Test
    public void convenzioneMostrataRimossaEAggiunta() throws InterruptedException {
        // Giving the user a code before login makes the screen open in its remove state.
        servizio.perEmail(MARIO).convenzione = "CONV2019";
        accedi(MARIO, "pizza123");
        ConvenzioniActivity ca = apriRiga("CONVENZIONI", ConvenzioniActivity.class);
        TextView stato = ca.findViewById(R.id.txtTitle);
        Button btt = ca.findViewById(R.id.bttAddRemoveConvenzione);
        // The button turning visible is taken as the sign that the agreement data has arrived.
        aspetta(() -> btt.getVisibility() == View.VISIBLE);
        assertEquals("Convenzione Dopolavoro Ferroviario\nCodice Convenzione: CONV2019\nStato: NON ATTIVA",
                stato.getText().toString().trim());
        assertEquals("Rimuovi convenzione", btt.getText().toString());

        btt.performClick();
        // The first click opens a confirmation; its positive button clears the code in the
        // service, and the label and the record then show no agreement.
        premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
        aspetta(() -> stato.getText().toString().equals("Nessuna convenzione attiva"));
        assertEquals("", servizio.perEmail(MARIO).convenzione);

        // Codice sconosciuto: il msg del servizio come errore, nulla cambia.
        btt.performClick();
        AlertDialog d = dialogo();
        trovaCampi(d).get(0).setText("NONESISTE");
        // The add dialog submits the typed code with its neutral button.
        premi(d, AlertDialog.BUTTON_NEUTRAL);
        // nuovoDialogo waits for a dialog other than d, so the error is known to be a separate
        // dialog shown after the service replied.
        AlertDialog errore = nuovoDialogo(d);
        assertEquals("Errore", titolo(errore));
        assertEquals("Codice convenzione non valido", messaggio(errore));
        assertEquals("Nessuna convenzione attiva", stato.getText().toString());
        assertEquals("", servizio.perEmail(MARIO).convenzione);

        premi(errore, AlertDialog.BUTTON_POSITIVE);
        btt.performClick();
        d = dialogo();
        trovaCampi(d).get(0).setText("CONV2024");
        premi(d, AlertDialog.BUTTON_NEUTRAL);
        // A valid code reloads the label with the new agreement's name, marked active, and the
        // service record keeps the code.
        aspetta(() -> stato.getText().toString().contains("Circolo Tennis"));
        assertEquals("Convenzione Circolo Tennis\nCodice Convenzione: CONV2024\nStato: ATTIVA", stato.getText().toString().trim());
        assertEquals("CONV2024", servizio.perEmail(MARIO).convenzione);
    }

    @Test
    public void ruotaVinceUnCouponPoiMancanoICoins() throws InterruptedException {
        // Un premio per ogni simbolo della ruota che non ne ha: la vincita è certa.
        for (String s : new String[]{"QUADRI", "FARFALLA", "FIORELLINO", "ARCOBALENO"}) {
            servizio.premi.add(ServizioStandIn.rec("ID", s, "Titolo", "Premio " + s, "Simbolo", s, "Tipo", "€", "Valore", "1"));
        }
        ServizioStandIn.Utente mario = servizio.perEmail(MARIO);
        // 15 coins allow exactly one spin: a spin costs 10 (15 drops to 5 below), and 5 is then
        // refused.
        mario.coins = 15;
        accedi(MARIO, "pizza123");
        SpinWheelActivity sw = apriRiga("COIN", SpinWheelActivity.class);
        ListView lv = sw.findViewById(R.id.listPremiVincenti);
        aspetta(() -> lv.getChildCount() > 0);
        // Eight rows with the four prizes added above; the first row is still one of the prizes
        // the service already had.
        assertEquals(8, lv.getCount());
        assertEquals("Una Margherita in omaggio", testo(lv.getChildAt(0), R.id.txtTitolo));
        // The action bar title is where the test reads the coin balance from the UI.
        assertEquals("Ruota dei premi - Coins: 15", sw.getSupportActionBar().getTitle().toString());

        Button lancia = sw.findViewById(R.id.bttLanciaGiro);
        lancia.performClick();
        // The click shows one dialog first; the win message is a second dialog opened after it, so
        // nuovoDialogo waits for a different one.
        AlertDialog vinto = nuovoDialogo(dialogo());
        assertEquals("Hai vinto!", messaggio(vinto));
        // The balance refresh and the re-enabled button come after the spin has finished, so both
        // are polled.
        aspetta(() -> sw.getSupportActionBar().getTitle().toString().equals("Ruota dei premi - Coins: 5"));
        aspetta(lancia::isEnabled);
        assertEquals(5, mario.coins);
        List<Map<String, String>> coupon = mario.coupon;
        // The prize won is appended to the user's coupons after the existing welcome coupon, and
        // its title matches the win dialog's title.
        assertEquals(2, coupon.size());
        assertEquals(titolo(vinto), coupon.get(1).get("Titolo"));

        // 5 coins, ne servono 10: NOCOINS, la ruota non gira e nulla parte.
        premi(vinto, AlertDialog.BUTTON_POSITIVE);
        lancia.performClick();
        AlertDialog no = dialogo();
        assertEquals("Coins insufficienti", titolo(no));
        assertEquals("Non hai abbastanza coins per giocare", messaggio(no));
        // Five seconds of clock pass and the latest dialog is still the refusal, so no spin result
        // followed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(no, dialogo());
        assertTrue(lancia.isEnabled());
        assertEquals("Ruota dei premi - Coins: 5", sw.getSupportActionBar().getTitle().toString());
        assertEquals(5, mario.coins);

        // Senza la lista dei premi (servizio fermo) la ruota resta spenta: nessuna giocata persa.
        servizio.ferma();
        // With the service stopped before this screen opens, its prize request cannot succeed.
        Button spento = apriRiga("COIN", SpinWheelActivity.class).findViewById(R.id.bttLanciaGiro);
        assertFalse(spento.isEnabled());
        // Both the looper clock and real time move forward, because the request runs off the main
        // looper; the button must still be disabled afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spento.isEnabled());
    }

    @Test
    public void qrCodeConLIdDellUtente() throws Exception {
        accedi(MARIO, "pizza123");
        MyQrCodeActivity q = apriRiga("QRCODE", MyQrCodeActivity.class);
        // No waiting is needed here: the QR bitmap is already set when setup returns.
        Bitmap bm = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // ZXing reads the ARGB pixels: RGBLuminanceSource turns them into luminance,
        // HybridBinarizer into black and white, and QRCodeReader decodes the text.
        String letto = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        // The code carries the user's id from the service record, not the email.
        assertEquals(servizio.perEmail(MARIO).id, letto);
    }

    @Test
    public void invitaAmicoApreGliSmsConLInvito() throws InterruptedException {
        accedi(MARIO, "pizza123");
        InvitaAmicoActivity ia = apriRiga("INVITAAMICOSMS", InvitaAmicoActivity.class);
        ((EditText) ia.findViewById(R.id.edtNumero)).setText("3331112222");
        ia.findViewById(R.id.bttInvita).performClick();
        // Robolectric records the intent instead of opening an SMS app, so the test checks its
        // action, the smsto number and the sms_body extra.
        Intent sms = shadowOf(ia).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:3331112222", sms.getDataString());
        assertEquals("Ciao! Ordina da Non Solo Vino con la nostra app e ricevi un coupon di benvenuto", sms.getStringExtra("sms_body"));
    }
}
