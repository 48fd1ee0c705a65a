/*
 * Tests the cart and checkout screens by filling the static Cart.itemCartList directly before each
 * screen starts. The cart lists and removes lines and hides its order button when empty. Ordering
 * leads to login or checkout depending on login state, and checkout writes an order and its lines
 * to the database, empties the cart and returns to Navigation.
 */
package com.branotia.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branotia.sj.Order.Cart;
import com.branotia.sj.Order.checkout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import DormeVan.ClassCartList;

public class OrderTest extends AppTest {

    @Test
    public void cartListsLinesRemovesThemAndGoesBackWhenEmpty() {
        Cart.itemCartList.add(new ClassCartList("1", "Gold Ring", "1", "img.example/ring.jpg"));
        Cart.itemCartList.add(new ClassCartList("2", "Silver Necklace", "2", "img.example/necklace.jpg"));
        Cart cart = start(Cart.class);
        ListView list = cart.findViewById(R.id.listview);
        View line = row(list, 1);
        assertEquals("Silver Necklace", ((TextView) line.findViewById(R.id.textname)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.txtjwlid)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.txtjwlqty)).getText().toString());
        assertEquals(R.drawable.loding, shadowOf(((ImageView) line.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId());

        // Removing the second line leaves the first in place and keeps the cart open.
        line.findViewById(R.id.removebt).performClick();
        assertEquals("Gold Ring", Cart.itemCartList.get(0).getJwlname());
        assertEquals(null, next(cart));
        // Removing the last line empties the list, hides the order button and moves on to
        // Navigation.
        row(list, 0).findViewById(R.id.removebt).performClick();
        assertTrue(Cart.itemCartList.isEmpty());
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.btorder).getVisibility());
        assertEquals(Navigation.class, next(cart));
    }

    @Test
    public void orderGoesToLoginOrCheckoutAndAnEmptyCartSaysSo() {
        Cart cart = start(Cart.class);
        // Starting with an empty cart shows a toast and hides the order button.
        assertEquals("Cart is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.btorder).getVisibility());

        Cart.itemCartList.add(new ClassCartList("1", "Gold Ring", "1", "img.example/ring.jpg"));
        cart = start(Cart.class);
        click(cart, R.id.btorder);
        assertEquals(login.class, next(cart));
        // The same cart screen now opens checkout, so login state is read when the button is
        // pressed, not when the screen starts.
        logIn("1");
        click(cart, R.id.btorder);
        assertEquals(checkout.class, next(cart));
    }

    @Test
    public void checkoutPlacesTheOrderAndEmptiesTheCart() throws Exception {
        logIn("5");
        Cart.itemCartList.add(new ClassCartList("1", "Gold Ring", "1", "img.example/ring.jpg"));
        Cart.itemCartList.add(new ClassCartList("3", "Pearl Earrings", "2", "img.example/earrings.jpg"));
        checkout screen = start(checkout.class);
        // Name, mobile and email are shown in text views, while the address is an editable field
        // filled with the stored address.
        assertEquals("Asha", ((TextView) screen.findViewById(R.id.txtusername)).getText().toString());
        assertEquals("9876543210", ((TextView) screen.findViewById(R.id.txtmobno)).getText().toString());
        assertEquals("asha@mail.example", ((TextView) screen.findViewById(R.id.txtemail)).getText().toString());
        EditText address = screen.findViewById(R.id.txtaddress);
        assertEquals("12 Park Street", address.getText().toString());

        address.setText("");
        click(screen, R.id.btorder);
        // An empty address is refused on the field and no order row is written.
        assertEquals("Please Enter Address", address.getError().toString());
        assertEquals("0", value("select count(*) from tbl_order"));

        address.setText("4 Lake Road");
        click(screen, R.id.btorder);
        assertEquals("Order Placed Successfully", ShadowToast.getTextOfLatestToast());
        // The first order gets Oid 20180000 and stores the user id, the typed address and status
        // 0.
        assertEquals("5|4 Lake Road|0", value("select uid||'|'||uaddress||'|'||Ostatus from tbl_order where Oid=20180000"));
        // One detail row per cart line, joined in jewel id order as id x quantity: 1x1 and 3x2.
        assertEquals("1x1 3x2", value("select listagg(jwelid||'x'||jwelqty, ' ') within group (order by jwelid) from tbl_order_details where Oid=20180000"));
        assertTrue(Cart.itemCartList.isEmpty());
        assertEquals(Navigation.class, next(screen));

        Cart.itemCartList.add(new ClassCartList("2", "Silver Necklace", "1", "img.example/necklace.jpg"));
        click(screen, R.id.btorder);
        // Pressing order again on the same screen with a new line creates the next order, Oid
        // 20180001, so ids go up by one.
        assertEquals("2", value("select jwelid from tbl_order_details where Oid=20180001"));
    }
}
