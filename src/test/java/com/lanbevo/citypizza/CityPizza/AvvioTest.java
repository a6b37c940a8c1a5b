/*
 * Checks the screen shown after launch. The home tab is selected and its logo is visible. The
 * profile tab, with no user signed in, offers the sign-in, sign-up and forgotten-password buttons.
 * Going back to home swaps the logo view back in and removes those buttons.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class AvvioTest extends ProvaBase {

    @Test
    public void avvioMostraHomeEProfiloNonAutenticato() throws InterruptedException {
        BottomNavigationView nav = ma.findViewById(R.id.nav_view);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        ImageView logo = ma.findViewById(R.id.imgLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The image can be set after the view appears, so aspetta polls for it instead of
        // asserting it at once.
        aspetta(() -> logo.getDrawable() != null);

        tab(R.id.navigation_account);
        // A null lookup shows the home views were removed from the hierarchy, not just hidden,
        // when the profile tab opened.
        assertNull(ma.findViewById(R.id.imgLogo));
        assertEquals("Accedi", ((Button) ma.findViewById(R.id.bttAccedi)).getText().toString());
        assertEquals("Registrati", ((Button) ma.findViewById(R.id.bttRegistrati)).getText().toString());
        assertEquals("Password dimenticata?", ((Button) ma.findViewById(R.id.bttPasswordDimenticata)).getText().toString());

        tab(R.id.navigation_home);
        assertNotNull(ma.findViewById(R.id.imgLogo));
        assertNull(ma.findViewById(R.id.bttAccedi));
    }
}
