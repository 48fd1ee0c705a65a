/*
 * Base class for the screen tests. setUp gives each test a newly named database loaded from the
 * sample data and empties the SMS gateway's sent list. It also routes AsyncTask work to a paused
 * executor and resets static app state that would otherwise carry over between tests in one
 * process. Helpers start screens, click, type and read texts or errors, and settle drives
 * background and main-thread work to completion. sql and value talk to the same database directly,
 * so tests can seed and check rows.
 */
package com.branotia.sj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.branotia.sj.Order.Cart;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.SmsGateway;
import stubs.SqlServer;

/** Each test gets a new stand-in database and the app's static state as at its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Makes each database name unique within the JVM, such as shop1 then shop2, so no test sees
     * another's rows.
     */
    private static final AtomicInteger databases = new AtomicInteger();
    /**
     * Paused so tasks queue until a test runs them, which lets a test inspect state between a
     * background step and the result it posts.
     */
    final PausedExecutorService background = new PausedExecutorService();
    String url;

    @Before
    public void setUp() throws Exception {
        // The returned URL is the one sql and value connect to.
        url = SqlServer.start("shop" + databases.incrementAndGet(), "stubs/sample_data.sql");
        SmsGateway.start();
        SmsGateway.sent.clear();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Cart.itemCartList.clear();
        forgotpass.count = 1;
        otpdialog.count = 1;
        Navigation.uid = null;
    }

    /** Lets the app's background work and what it posts to the main thread finish. */
    void settle() {
        // Idling can queue new tasks, and tasks can post back, so the loop repeats until a pass
        // runs no background task, then idles once more for the last posts.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    /** Row i of a list, laid out as the screen shows it. */
    View row(ListView list, int i) {
        // Asks the adapter for a fresh view with no recycled one, so the row reflects current data
        // even if the list was never laid out.
        return list.getAdapter().getView(i, null, list);
    }

    void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String error(Activity activity, int id) {
        return error(activity.getWindow().getDecorView(), id);
    }

    String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    void logIn(String uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("uname", "Asha").putString("umob", "9876543210")
                .putString("uemail", "asha@mail.example").putString("uaddress", "12 Park Street")
                .putBoolean("hasLoggedIn", true).commit();
    }

    void sql(String statement, Object... values) throws Exception {
        // Each call opens and closes its own connection, so it leaves no extra session for
        // sessions() to count.
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            PreparedStatement stmt = c.prepareStatement(statement);
            for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
            stmt.execute();
        }
    }

    /** How many connections the database has open, the one asking included. */
    String sessions() throws Exception {
        return value("select count(*) from information_schema.sessions");
    }

    /** The first column of the first row, or null. */
    String value(String query, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            PreparedStatement stmt = c.prepareStatement(query);
            for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
