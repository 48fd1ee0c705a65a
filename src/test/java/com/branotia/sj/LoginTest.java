/*
 * Drives the login and registration screens and the OTP dialog through their widgets, then checks
 * preferences, database rows, recorded SMS, toasts, snackbars and the next started activity.
 * logInAs and register start a fresh screen on every call, and otpDialog reaches the dialog that
 * registration leaves open. Unfiltered queries such as select uid from tbl_users expect the table
 * to hold only that test's rows.
 */
package com.branotia.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.SmsGateway;

public class LoginTest extends AppTest {

    login logInAs(String mob, String pass) {
        login screen = start(login.class);
        type(screen, R.id.edituid, mob);
        type(screen, R.id.edittPassword, pass);
        click(screen, R.id.btlogin);
        return screen;
    }

    /**
     * Null when no snackbar is showing, so an assertion on it fails as a plain mismatch rather
     * than a NullPointerException.
     */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void loginStoresTheVerifiedUserAndOpensNavigation() throws Exception {
        // The uid is left to the database, so it is read back below instead of assumed.
        sql("INSERT INTO tbl_users(uname,email,mob,address,pass,otp,verified) VALUES('Asha','asha@mail.example','9876543210','12 Park Street','secret','12345','1')");
        login screen = logInAs("9876543210", "secret");
        SharedPreferences prefs = screen.getSharedPreferences("MyPrefsFile", 0);
        assertTrue(prefs.getBoolean("hasLoggedIn", false));
        assertEquals(value("select uid from tbl_users"), prefs.getString("uid", null));
        // Joining the four stored fields checks them in one assertion; a missing key shows up as
        // the word null.
        assertEquals("Asha 9876543210 asha@mail.example 12 Park Street", prefs.getString("uname", null) + " "
                + prefs.getString("umob", null) + " " + prefs.getString("uemail", null) + " " + prefs.getString("uaddress", null));
        // A successful login opens Navigation and finishes the login screen.
        assertEquals(Navigation.class, next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordsAndUnverifiedUsers() throws Exception {
        // Both users share a password and differ only in mobile number and verified flag, so the
        // last refusal can come only from the unverified flag.
        sql("INSERT INTO tbl_users(uname,mob,pass,otp,verified) VALUES('Ravi','9000000001','secret','12345','0')");
        sql("INSERT INTO tbl_users(uname,mob,pass,otp,verified) VALUES('Asha','9876543210','secret','12345','1')");
        // Empty fields get errors on the fields themselves, while a wrong password and an
        // unverified account share one snackbar message. The misspelt texts must match the app's
        // exactly.
        login screen = logInAs("", "secret");
        assertEquals("Mobile No. Requrired", error(screen, R.id.edituid));
        screen = logInAs("9876543210", "");
        assertEquals("Password Requrired", error(screen, R.id.edittPassword));
        screen = logInAs("9876543210", "wrong");
        assertEquals("Please Enter Correct username & password", snackbar(screen));
        screen = logInAs("9000000001", "secret");
        assertEquals("Please Enter Correct username & password", snackbar(screen));
        assertFalse(screen.isFinishing());
        assertEquals("1", sessions());
    }

    @Test
    public void loginLinksOpenRegisterForgotPasswordAndAccount() {
        login screen = start(login.class);
        click(screen, R.id.btsignup);
        assertEquals(Register.class, next(screen));
        click(screen, R.id.btforgotpass);
        assertEquals(forgotpass.class, next(screen));
        click(screen, R.id.btaccount);
        assertEquals(account.class, next(screen));
    }

    /**
     * Email and address stay fixed, so each validation rule can be made to fail on its own.
     */
    Register register(String name, String mob, String pass, String confirm) {
        Register screen = start(Register.class);
        type(screen, R.id.regname, name);
        type(screen, R.id.regemail, "new@mail.example");
        type(screen, R.id.regmob, mob);
        type(screen, R.id.regaddress, "7 Hill Road");
        type(screen, R.id.regpasswd, pass);
        type(screen, R.id.regconfirmpass, confirm);
        click(screen, R.id.registerbt);
        return screen;
    }

    View otpDialog(Activity activity) {
        // If no dialog is showing under that tag, the null cast passes and getView throws a
        // NullPointerException.
        return ((otpdialog) activity.getFragmentManager().findFragmentByTag(otpdialog.TAG)).getView();
    }

    @Test
    public void registerStoresAnUnverifiedUserSendsTheOtpAndTheDialogVerifiesIt() throws Exception {
        Register screen = register("Meera", "9123456789", "pass1", "pass1");
        // Filtering on every typed field also proves the row was stored unverified with those
        // values.
        String otp = value("select otp from tbl_users where mob='9123456789' and verified='0' and uname='Meera' and pass='pass1'");
        assertEquals(1, SmsGateway.sent.size());
        assertEquals("9123456789", SmsGateway.sent.get(0)[0]);
        assertTrue(SmsGateway.sent.get(0)[1].startsWith(otp + " is your One Time Password"));
        // The dialog gets the mobile number and email through static fields set during
        // registration.
        assertEquals("9123456789", otpdialog.mob);
        assertEquals("new@mail.example", otpdialog.email);

        View dialog = otpDialog(screen);
        dialog.findViewById(R.id.btverification).performClick();
        assertEquals("Please Enter OTP", error(dialog, R.id.editotp));
        ((EditText) dialog.findViewById(R.id.editotp)).setText(otp.equals("11111") ? "22222" : "11111");
        dialog.findViewById(R.id.btverification).performClick();
        assertEquals("1", sessions());
        settle();
        assertTrue(ShadowToast.showedToast("You Entered Wrong OTP"));
        // A wrong code leaves the account unverified.
        assertEquals("0", value("select verified from tbl_users"));

        ((EditText) dialog.findViewById(R.id.editotp)).setText(otp);
        dialog.findViewById(R.id.btverification).performClick();
        settle();
        assertEquals("1", value("select verified from tbl_users"));
        // The right code marks the user verified, clears the OTP and finishes the screen; the new
        // credentials then log in.
        assertNull(value("select otp from tbl_users"));
        assertTrue(screen.isFinishing());
        assertEquals(Navigation.class, next(logInAs("9123456789", "pass1")));
    }

    @Test
    public void registerChecksItsFieldsAndTheConnection() {
        // One bad field per fresh screen: empty name, mismatched confirmation, nine-digit mobile
        // and three-letter password.
        assertEquals("Name Required", error(register("", "9123456789", "pass1", "pass1"), R.id.regname));
        assertEquals("Password and confirm password Missmatch", error(register("Meera", "9123456789", "pass1", "pass2"), R.id.regconfirmpass));
        assertEquals("Enter Valid Moblie Number", error(register("Meera", "912345678", "pass1", "pass1"), R.id.regmob));
        assertEquals("Please Enter Strong Password", error(register("Meera", "9123456789", "abc", "abc"), R.id.regpasswd));
        assertTrue(SmsGateway.sent.isEmpty());
        // Nothing listens on port 1, so the connection fails; this step comes last, as nothing
        // after it could reach the database.
        System.setProperty("shop.db.url", "jdbc:h2:tcp://localhost:1/none");
        register("Meera", "9123456789", "pass1", "pass1");
        assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpDialogResendsANewOtpOnceThenTimesOutAndCancels() throws Exception {
        // A ten-character number with a leading plus passes the mobile check and reaches the
        // gateway unchanged.
        Register screen = register("Meera", "+919123456", "pass1", "pass1");
        String first = value("select otp from tbl_users");
        View dialog = otpDialog(screen);
        dialog.findViewById(R.id.resendotp).performClick();
        settle();
        String second = value("select otp from tbl_users");
        assertEquals("OTP has been sent to you", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SmsGateway.sent.size());
        assertTrue(SmsGateway.sent.get(1)[1].startsWith(second + " "));
        assertEquals("+919123456", SmsGateway.sent.get(1)[0]);
        assertFalse(screen.isFinishing());
        // Only one resend is allowed: the second press shows the time-out toast and closes the
        // screen.
        dialog.findViewById(R.id.resendotp).performClick();
        assertEquals("Time Out, Try after some time", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        screen = register("Meera", "9123456780", "pass1", "pass1");
        // Deleting the row before verification makes it fail, and the screen stays open.
        sql("DELETE FROM tbl_users WHERE mob='9123456780'");
        dialog = otpDialog(screen);
        ((EditText) dialog.findViewById(R.id.editotp)).setText("12345");
        dialog.findViewById(R.id.btverification).performClick();
        settle();
        assertEquals("Registraion Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Cancel dismisses the dialog, so its tag no longer resolves.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        settle();
        assertNull(screen.getFragmentManager().findFragmentByTag(otpdialog.TAG));
        assertEquals("1", sessions());
    }
}
