/*
 * Robolectric tests for the account screen and the order list and order detail screens, each on
 * AppTest's fresh database. Rows are inserted before a screen starts because each screen loads in
 * onCreate, and start waits for that load to settle.
 */
package com.branotia.sj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.branotia.sj.Account.MyOrders;
import com.branotia.sj.Account.OrderDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest {

    @Test
    public void accountShowsTheUserAndOpensMyOrders() {
        // logIn writes the preferences the account screen reads; joining the four texts checks
        // them all in one assertion.
        logIn("5");
        account screen = start(account.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("Asha|9876543210|asha@mail.example|12 Park Street", text(root, R.id.txtusername) + "|"
                + text(root, R.id.txtmobno) + "|" + text(root, R.id.txtemail) + "|" + text(root, R.id.txtaddress));
        click(screen, R.id.btmyorders);
        assertEquals(MyOrders.class, next(screen));
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndOpensTheirDetails() throws Exception {
        // Two orders belong to different users, and only uid 5's must be listed, which checks that
        // the screen filters by the logged-in user.
        sql("INSERT INTO tbl_order(Oid,uid,Odate,uaddress,Ostatus) VALUES(20180000,5,'2026-01-01 20:00:00+00:00','4 Lake Road','0')");
        sql("INSERT INTO tbl_order(Oid,uid,uaddress,Ostatus) VALUES(20180001,6,'Elsewhere','0')");
        sql("INSERT INTO tbl_order_details(Oid,jwelid,jwelqty) VALUES(20180000,3,2)");
        logIn("5");
        // Starting Navigation copies the stored uid into the static Navigation.uid, which AppTest
        // resets to null before each test.
        start(Navigation.class);
        MyOrders orders = start(MyOrders.class);
        ListView list = orders.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        // The expected date is a day after the stored one, so this check depends on the time zone
        // the screen formats in. The status shows as its raw code here but as a label in the
        // details.
        assertEquals("20180000|02-Jan-2026|4 Lake Road|0", text(row, R.id.texid) + "|" + text(row, R.id.txtdate)
                + "|" + text(row, R.id.txtaddress) + "|" + text(row, R.id.txtstatus));

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetails.class, shadowOf(intent).getIntentClass());
        OrderDetails details = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
        settle();
        View root = details.getWindow().getDecorView();
        assertEquals("20180000|02-Jan-2026|4 Lake Road|New Order", text(root, R.id.orderid) + "|"
                + text(root, R.id.orderdate) + "|" + text(root, R.id.txtaddress) + "|" + text(root, R.id.txtstaus));
        ListView pieces = details.findViewById(R.id.listview);
        assertEquals(1, pieces.getAdapter().getCount());
        View piece = row(pieces, 0);
        assertEquals("Pearl Earrings|3|2", text(piece, R.id.textname) + "|" + text(piece, R.id.txtjwlid) + "|" + text(piece, R.id.txtjwlqty));
        assertEquals(View.GONE, piece.findViewById(R.id.removebt).getVisibility());
    }

    @Test
    public void myOrdersSaysWhenTheConnectionFails() {
        // Nothing is expected to accept connections on port 1, so CONN() returns null. The
        // property is set before the screen starts because ConnectionClass reads it when it is
        // constructed.
        System.setProperty("shop.db.url", "jdbc:h2:tcp://localhost:1/none");
        MyOrders orders = start(MyOrders.class);
        assertEquals("Connect To Internet", text(orders.getWindow().getDecorView(), R.id.txtmsg));
    }
}
