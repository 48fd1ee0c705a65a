/*
 * Tests the chat fragment opened from Navigation's menu. It checks that only the logged-in user's
 * messages are listed, that an empty message is rejected, and that a sent message is saved and the
 * list reloaded. It also checks the intent of the external chat button. openChat logs in as user
 * 5, starts Navigation, selects the chat item and returns the fragment's view.
 */
package com.branotia.sj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ChatTest extends AppTest {

    Navigation navigation;

    View openChat() {
        logIn("5");
        navigation = start(Navigation.class);
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
        settle();
        return navigation.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void chatListsTheConversationAndSendsMessages() throws Exception {
        sql("INSERT INTO tbl_chat(uid,umsg,umsgdate,amsg) VALUES(5,'Is the ring gold?','2026-01-01 20:00:00+00:00','Yes, 22 carat')");
        sql("INSERT INTO tbl_chat(uid,umsg) VALUES(6,'Another user')");
        View chat = openChat();
        ListView list = chat.findViewById(R.id.listconversion);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Is the ring gold?|02-Jan 01:30:00|Yes, 22 carat", text(row, R.id.lblprobem) + "|"
                + text(row, R.id.lblproblemdate) + "|" + text(row, R.id.lblsolution));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.lblsolutiondate).getVisibility());

        EditText message = chat.findViewById(R.id.problemtext);
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("Please Enter Message", message.getError().toString());
        message.setText("When will it ship?");
        // After the click the send task is queued but has not run, so only the test's own session
        // is open. runNext runs just that one task and the main looper delivers its result. The
        // list still has one row until settle runs the reload that follows.
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("1", sessions());
        background.runNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        settle();
        assertEquals("1", value("select count(*) from tbl_chat where uid=5 and umsg='When will it ship?' and umsgdate is not null"));
        assertEquals("", message.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Still one session, showing that the app closed its connections after both the send and
        // the reload.
        assertEquals("1", sessions());
    }

    @Test
    public void whatsAppButtonStartsItsConversation() {
        openChat().findViewById(R.id.whatasppchatbt).performClick();
        Intent intent = shadowOf(navigation).getNextStartedActivity();
        assertEquals("com.whatsapp/com.whatsapp.Conversation", intent.getComponent().flattenToString());
        assertEquals("910000000000@s.whatsapp.net", intent.getStringExtra("jid"));
    }
}
