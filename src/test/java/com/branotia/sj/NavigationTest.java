/*
 * Checks the catalogue screen: that the package's launch intent opens it, that it lists the
 * catalogue, that tapping a row fills the static cart that Cart shows, that a failed connection is
 * reported, and where its menu items lead before and after login.
 */
package com.branotia.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branotia.sj.Order.Cart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTest {

    @Test
    public void launcherListsTheCatalogue() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.branotia.sj");
        Navigation navigation = Robolectric.buildActivity(Navigation.class, launch).setup().get();
        assertEquals(Navigation.class.getName(), launch.getComponent().getClassName());
        settle();
        ListView list = navigation.findViewById(R.id.listview);
        // Row 1 is the second of the three pieces.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Silver Necklace", ((TextView) row(list, 1).findViewById(R.id.textname)).getText().toString());
    }

    @Test
    public void tapAddsThePieceToTheCartThatCartLists() {
        ListView list = start(Navigation.class).findViewById(R.id.listview);
        // Position 2 is the third row; the cart shows it as jewel id 3 with quantity 1 from a
        // single tap.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("Pearl Earrings added to Cart", ShadowToast.getTextOfLatestToast());
        ListView cart = start(Cart.class).findViewById(R.id.listview);
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("3", ((TextView) row(cart, 0).findViewById(R.id.txtjwlid)).getText().toString());
        assertEquals("1", ((TextView) row(cart, 0).findViewById(R.id.txtjwlqty)).getText().toString());
    }

    @Test
    public void failedConnectionSaysSo() {
        System.setProperty("shop.db.url", "jdbc:h2:tcp://localhost:1/none");
        start(Navigation.class);
        // The trailing space is part of the app's message and must match exactly.
        assertEquals("connect to Internet ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuReachesCartAccountOrLoginAndChat() {
        Navigation navigation = start(Navigation.class);
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.action_cart));
        assertEquals(Cart.class, next(navigation));
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.action_account));
        // With no one logged in, the account item leads to the login screen.
        assertEquals(login.class, next(navigation));

        logIn("7");
        navigation = start(Navigation.class);
        // A Navigation started after logIn exposes the uid through a static field.
        assertEquals("7", Navigation.uid);
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.action_account));
        assertEquals(account.class, next(navigation));
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
        // Fragment transactions commit asynchronously, so the chat fragment is looked up only
        // after settle().
        settle();
        assertTrue(navigation.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ChatFragment);
    }
}
