/*
 * Supplies JDBC connections built from system properties that are read each time an instance is
 * made. Callers pair CONN() with the static close. A null from CONN() stands for any failure to
 * load the driver or to connect.
 */
package com.branotia.sj;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens a connection to the shop database. Driver, URL, user and password are the
 * system properties shop.db.driver, shop.db.url, shop.db.user and shop.db.password.
 */
public class ConnectionClass {
    String driver = System.getProperty("shop.db.driver", "net.sourceforge.jtds.jdbc.Driver");
    String url = System.getProperty("shop.db.url", "jdbc:jtds:sqlserver://localhost:1433/shop");
    String user = System.getProperty("shop.db.user", "sa");
    String password = System.getProperty("shop.db.password", "");

    public ConnectionClass() {
        // screens make this on the main thread; checkout opens a connection and otpdialog sends the OTP SMS there
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Loads the driver class, then connects. Every exception, including a missing driver or a
     * refused login, is swallowed and becomes null, so callers must test for null rather than
     * catch.
     */
    public Connection CONN() {
        try {
            Class.forName(driver);
            return DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            return null;
        }
    }

    /** Closes a connection that CONN() gave, if it gave one. */
    public static void close(Connection con) {
        try {
            if (con != null) con.close();
        } catch (Exception e) {
        }
    }
}
