/*
 * Exercises the ordering menu against the service. It covers section buttons, the sections grid,
 * adding dishes directly or through the detail and simple-product screens, the cart, delivery
 * slots with their coupons, search, the info link and cross-selling. menu() builds OrderActivity
 * from the intent the ordini tab started and keeps its controller in oc. After a child screen
 * finishes, torna pauses and resumes the menu through oc. Modules are switched in the static
 * CityGram.moduli list before the menu is opened.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Order.CercaPietanzaActivity;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.Order.PietanzaDetailActivity;
import com.lanbevo.citypizza.CityPizza.Order.ProdottiSempliceiActivity;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.UrlExt.UrlExternalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends ProvaBase {
    /**
     * Controller and activity of the menu built most recently by menu(intent); oa is the activity
     * that clic, g() and the later asserts act on.
     */
    private ActivityController<OrderActivity> oc;
    private OrderActivity oa;

    /** Apre il menu dall'intent che la schermata ha chiesto e aspetta le pietanze nella griglia. */
    private GridView menu(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, as for a launched
        // screen.
        oc = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        oa = oc.get();
        GridView g = oa.findViewById(R.id.listPietanze);
        // A non-empty adapter means the dish list has come back from the service.
        aspetta(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
        return g;
    }

    /** Il menu dalla scheda ordini: con CROSSSELLING si apre dopo la risposta di getTipiAlimenti. */
    private GridView menu() throws InterruptedException {
        tab(R.id.navigation_ordini);
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        aspetta(() -> shadowOf(ma).peekNextStartedActivity() != null);
        return menu(shadowOf(ma).getNextStartedActivity());
    }

    /** Senza cross-selling la barra del carrello apre subito il carrello. */
    private static void senzaCrossSelling() {
        // ProvaBase sets moduli to null, so getModulo is called first; the remove that follows
        // relies on moduli being non-null after that call.
        CityGram.getModulo("CROSSSELLING");
        CityGram.moduli.remove("CROSSSELLING");
    }

    /** Quello che mostrano le righe di una lista o griglia. */
    private static List<String> righe(AdapterView<?> l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row for each position, so rows outside the
            // visible area are read too.
            View v = l.getAdapter().getView(i, null, l);
            TextView t = v.findViewById(R.id.txtNome);
            // A row layout without txtNome is taken to be a single TextView.
            r.add((t != null ? t : (TextView) v).getText().toString());
        }
        return r;
    }

    private static void tocca(AdapterView<?> l, String riga) {
        int i = righe(l).indexOf(riga);
        // The row text is the assertion message, so a missing row is named when the test fails.
        assertTrue(riga, i >= 0);
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        // Idling runs what the click posted, such as an activity start request, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void clic(int id) {
        oa.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** La schermata aperta dal menu si è chiusa: il menu torna in primo piano. */
    private void torna(Activity figlia) {
        assertTrue(figlia.isFinishing());
        // Robolectric does not bring the menu back when a child finishes, so pause and resume are
        // run by hand; the cart asserts after torna depend on that resume.
        oc.pause().resume();
    }

    @Test
    public void menuConSezioniBannerEConsegna() throws Exception {
        accedi("mario@example.com", "pizza123");
        // Waits for the login data, so the in-memory balance is 40 before the service value is
        // changed.
        aspetta(() -> Utility.mem().u.coins == 40);
        // Changing the balance in the service after login lets the final wait show that the menu
        // fetches the user again.
        servizio.perEmail("mario@example.com").coins = 33;
        GridView g = menu();
        assertEquals(List.of("Margherita", "Diavola", "Calzoni", "Coca Cola", "Acqua naturale", "Tiramisù"), righe(g));
        LinearLayout ll = oa.findViewById(R.id.llSectionScroll);
        List<String> bottoni = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) bottoni.add(((TextView) ll.getChildAt(i)).getText().toString().trim());
        assertEquals(List.of("Pizze", "Bevande", "Dolci"), bottoni);
        // The third button jumps the grid to position 5, the first dish of the Dolci section, the
        // last in the list.
        ll.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, g.getSelectedItemPosition());
        assertEquals("Sconto -10% fino alle 21:00", testo(oa, R.id.txtInfoOrario));
        assertEquals("Consegna appena possibile", testo(oa, R.id.txtConsegna));
        aspetta(() -> Utility.mem().u.coins == 33);
    }

    @Test
    public void grigliaDelleSezioni() throws Exception {
        CityGram.getModulo("VISTASEZIONI");
        // With this module the grid first lists sections, and a tap swaps that section's dishes
        // into the same grid.
        CityGram.moduli.add("VISTASEZIONI");
        GridView g = menu();
        assertEquals(List.of("Pizze", "Bevande", "Dolci"), righe(g));
        tocca(g, "Bevande");
        aspetta(() -> righe(g).equals(List.of("Coca Cola", "Acqua naturale")));
        // Back is sent as a down/up key pair; the test expects the sections list again, with the
        // activity not finishing.
        oa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        oa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Pizze", "Bevande", "Dolci"), righe(g));
        assertFalse(oa.isFinishing());
    }

    @Test
    public void aggiuntaECarrello() throws Exception {
        senzaCrossSelling();
        GridView g = menu();
        tocca(g, "Acqua naturale");
        PietanzaDetailActivity d = apri(oa, PietanzaDetailActivity.class);
        // This dish opens at quantity 2 and minus leaves it there, so 2 is its lower limit; one
        // plus then gives 3.
        assertEquals("2", testo(d, R.id.txtQuantita));
        d.findViewById(R.id.bttMeno).performClick();
        assertEquals("2", testo(d, R.id.txtQuantita));
        d.findViewById(R.id.bttPiu).performClick();
        d.findViewById(R.id.bttAggiungi).performClick();
        torna(d);
        // The cart bar counts units: 3 after the three bottles.
        assertEquals("3", testo(oa, R.id.txtQuantCart));

        tocca(g, "Coca Cola");
        // Coca Cola is added straight from the grid without opening a screen, which the null
        // intent below confirms.
        assertEquals("4", testo(oa, R.id.txtQuantCart));
        assertNull(shadowOf(oa).getNextStartedActivity());

        tocca(g, "Calzoni");
        // A category such as Calzoni opens the simple-products list instead of the detail.
        ProdottiSempliceiActivity p = apri(oa, ProdottiSempliceiActivity.class);
        ListView l = p.findViewById(R.id.listView);
        aspetta(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        assertEquals(List.of("Calzone classico", "Calzone vegetariano"), righe(l));
        tocca(l, "Calzone classico");
        torna(p);
        assertEquals("5", testo(oa, R.id.txtQuantCart));
        // 3 x € 1,00 + € 2,50 + € 7,50 = € 13,00, shown with a decimal comma.
        assertEquals("€ 13,00", testo(oa, R.id.txtPrice));

        // With cross-selling off, the cart bar opens CartActivity directly.
        clic(R.id.viewCart);
        CartActivity c = apri(oa, CartActivity.class);
        assertEquals(List.of("3 x Acqua naturale   € 3,00", "1 x Coca Cola   € 2,50", "1 x Calzone classico   € 7,50"), righe(c.findViewById(R.id.listView)));
        assertEquals("Totale € 13,00", testo(c, R.id.txtInfo));
    }

    /** Sceglie l'orario di consegna dall'intestazione del menu. */
    private void orario(String ora) throws InterruptedException {
        clic(R.id.bttCambiaOra);
        OrarioActivity o = apri(oa, OrarioActivity.class);
        ListView l = o.findViewById(R.id.listView);
        aspetta(() -> l.getAdapter() != null);
        // Every call expects the same three slots from the service.
        assertEquals(List.of("19:00", "19:30", "20:00"), righe(l));
        tocca(l, ora);
        torna(o);
        // The header then names the chosen slot in place of the default delivery text.
        assertEquals("Consegna " + ora, testo(oa, R.id.txtConsegna));
    }

    /** Aggiunge una pietanza dal dettaglio, nella quantità data. */
    private void aggiungi(String nome, int quante) {
        tocca(g(), nome);
        PietanzaDetailActivity d = apri(oa, PietanzaDetailActivity.class);
        // These dishes open at quantity 1, so quante - 1 taps on plus give quante (Margherita 2
        // gives one tap).
        for (int i = 1; i < quante; i++) d.findViewById(R.id.bttPiu).performClick();
        d.findViewById(R.id.bttAggiungi).performClick();
        torna(d);
    }

    private GridView g() {
        return oa.findViewById(R.id.listPietanze);
    }

    private void prezzo(String atteso) throws InterruptedException {
        aspetta(() -> testo(oa, R.id.txtPrice).equals(atteso));
    }

    @Test
    public void orarioEScontoDelloSlot() throws Exception {
        senzaCrossSelling();
        menu();
        tocca(g(), "Coca Cola");
        // HAPPY10 chiede almeno € 15: con € 2,50 nel carrello non si applica.
        orario("19:30");
        // La risposta di getCoupon arriva (OrderActivity la scrive nel log "COUPON") e non cambia nulla.
        aspetta(() -> ShadowLog.getLogsForTag("COUPON").size() == 1);
        assertNull(Utility.mem().ordine.coupon);
        assertEquals("€ 2,50", testo(oa, R.id.txtPrice));

        aggiungi("Margherita", 2);
        // Two Margherita at € 6,50 plus € 2,50 make € 15,50, enough for HAPPY10: 15,50 x 0,9 = €
        // 13,95.
        prezzo("€ 13,95");
        assertEquals("HAPPY10", Utility.mem().ordine.coupon.code);
        // GRANDE20 chiede € 100: lo slot scelto per ultimo decide, e il coupon di prima cade.
        orario("20:00");
        // No coupon now, so the total is back to the plain € 15,50.
        prezzo("€ 15,50");
        assertNull(Utility.mem().ordine.coupon);

        aggiungi("Diavola", 11);
        // Eleven Diavola at € 8,00 bring the order to € 103,50; GRANDE20 takes 20%: € 82,80.
        prezzo("€ 82,80");
        orario("19:30");
        // HAPPY10 on € 103,50 gives € 93,15.
        prezzo("€ 93,15");
        // Il minimo si misura sull'ordine senza il coupon dello slot di prima (€ 103,50, non € 93,15).
        orario("20:00");
        prezzo("€ 82,80");

        clic(R.id.viewCart);
        CartActivity c = apri(oa, CartActivity.class);
        // The cart shows the applied coupon above the total.
        assertEquals("Coupon GRANDE20\nTotale € 82,80", testo(c, R.id.txtInfo));
    }

    @Test
    public void cerca() throws Exception {
        menu();
        clic(R.id.imgSearch);
        CercaPietanzaActivity c = apri(oa, CercaPietanzaActivity.class);
        ((TextView) c.findViewById(R.id.edtCerca)).setText("ca");
        c.findViewById(R.id.bttCerca).performClick();
        ListView l = c.findViewById(R.id.listView);
        aspetta(() -> l.getAdapter() != null);
        assertEquals(List.of("Calzoni", "Coca Cola"), righe(l));
        tocca(l, "Coca Cola");
        // A dish found by search opens its detail screen.
        assertEquals("Coca Cola", testo(apri(c, PietanzaDetailActivity.class), R.id.txtNome));
        // Una categoria apre i suoi prodotti, come nella griglia del menu.
        tocca(l, "Calzoni");
        ListView p = apri(c, ProdottiSempliceiActivity.class).findViewById(R.id.listView);
        aspetta(() -> p.getAdapter() != null);
        assertEquals(List.of("Calzone classico", "Calzone vegetariano"), righe(p));
    }

    @Test
    public void infoMenu() throws Exception {
        menu();
        clic(R.id.floatingActionButtonInfo);
        AlertDialog d = dialogo();
        assertEquals("Consulta il nostro menu completo", messaggio(d));
        premi(d, AlertDialog.BUTTON_POSITIVE);
        // Idles again so the activity start posted by the dialog button is recorded before apri
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        UrlExternalActivity u = apri(oa, UrlExternalActivity.class);
        // The WebView is the first child of android.R.id.content, so it is the screen's whole
        // content view.
        WebView w = (WebView) ((ViewGroup) u.findViewById(android.R.id.content)).getChildAt(0);
        // The PDF address is passed inside a viewer URL; the test checks the last URL the shadow
        // WebView loaded.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://www.ordering-platform.example/nonsolovino/menu.pdf",
                shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void crossSelling() throws Exception {
        // CROSSSELLING stays active here, so the cart bar starts another OrderActivity with
        // suggestions instead of the cart.
        GridView g = menu();
        tocca(g, "Coca Cola");
        clic(R.id.viewCart);

        // Each suggestion step is a new OrderActivity built from the intent the previous one
        // started.
        g = menu(shadowOf(oa).getNextStartedActivity());
        assertEquals(List.of("Coca Cola", "Acqua naturale"), righe(g));
        // In this mode the bar reads "Vai avanti", and a tapped dish is added at once and
        // confirmed in the title.
        assertEquals("Vai avanti", testo(oa, R.id.txtVediCarrello));
        tocca(g, "Acqua naturale");
        assertTrue(testo(oa, R.id.txtTitle).contains("Acqua naturale aggiunto al carrello"));
        clic(R.id.viewCart);

        g = menu(shadowOf(oa).getNextStartedActivity());
        // The second step suggests only the dessert; after it the bar leads to the real cart.
        assertEquals(List.of("Tiramisù"), righe(g));
        tocca(g, "Tiramisù");
        clic(R.id.viewCart);
        CartActivity c = apri(oa, CartActivity.class);
        // The cart keeps the items from all three steps; two Acqua naturale cost € 2,00, so € 1,00
        // each.
        assertEquals(List.of("1 x Coca Cola   € 2,50", "2 x Acqua naturale   € 2,00", "1 x Tiramisù   € 4,00"), righe(c.findViewById(R.id.listView)));
    }
}
