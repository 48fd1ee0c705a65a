/*
 * Tests the forgot-password screen: OTP requests for registered and unknown numbers and the limit
 * on requests, the field checks on reset, and changing the password only with the stored OTP. Each
 * helper starts a fresh screen, fills fields, clicks and settles, so every call begins with an
 * empty form.
 */
package com.branotia.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.SmsGateway;

public class ForgotpassTest extends AppTest {

    forgotpass getOtp(String mob) {
        forgotpass screen = start(forgotpass.class);
        type(screen, R.id.regmob, mob);
        click(screen, R.id.btgetotp);
        return screen;
    }

    forgotpass reset(String mob, String otp, String pass, String confirm) {
        forgotpass screen = start(forgotpass.class);
        type(screen, R.id.regmob, mob);
        type(screen, R.id.txtotp, otp);
        type(screen, R.id.regpasswd, pass);
        type(screen, R.id.regconfirmpass, confirm);
        click(screen, R.id.resetpassbt);
        return screen;
    }

    @Test
    public void getOtpSendsANewOtpToRegisteredNumbersTwiceThenTimesOut() throws Exception {
        sql("INSERT INTO tbl_users(uname,mob,pass,otp,verified) VALUES('Asha','9876543210','secret','0','1')");
        assertEquals("Please Enter Correct Register Mobile Number", error(getOtp(""), R.id.regmob));
        getOtp("9876543210");
        assertEquals("Please Wait While Recive OTP", ShadowToast.getTextOfLatestToast());
        String otp = value("select otp from tbl_users");
        // The new OTP replaced the stored '0' and has five digits, and the gateway recorded the
        // number and a message starting with that code.
        assertEquals(5, otp.length());
        assertEquals("9876543210", SmsGateway.sent.get(0)[0]);
        assertTrue(SmsGateway.sent.get(0)[1].startsWith(otp + " is your One Time Password"));

        // An unknown number sends nothing, so the sent list stays at one entry. forgotpass.count
        // is static and reset to 1 in setUp, so attempts add up across these fresh screen
        // instances. The next request for the registered number shows the time-out toast and
        // finishes the screen.
        getOtp("9000000001");
        assertEquals("This Number is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SmsGateway.sent.size());
        forgotpass screen = getOtp("9876543210");
        assertEquals("Time Out, Try after some time", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetChecksEachField() {
        // Each call leaves exactly one field wrong, so each assertion checks a single rule. For
        // example, a 9-digit number gives the mobile-length error and a 3-character password gives
        // the strength error.
        assertEquals("Moblie Number Required", error(reset("", "12345", "newpass", "newpass"), R.id.regmob));
        assertEquals("Password Required", error(reset("9876543210", "12345", "", "newpass"), R.id.regpasswd));
        assertEquals("Enter Correct OTP", error(reset("9876543210", "", "newpass", "newpass"), R.id.txtotp));
        assertEquals("Password Confirmation required", error(reset("9876543210", "12345", "newpass", ""), R.id.regconfirmpass));
        assertEquals("Password and confirm password Missmatch", error(reset("9876543210", "12345", "newpass", "other"), R.id.regconfirmpass));
        assertEquals("Enter Valid Moblie Number", error(reset("987654321", "12345", "newpass", "newpass"), R.id.regmob));
        assertEquals("Please Enter Strong Password", error(reset("9876543210", "12345", "abc", "abc"), R.id.regpasswd));
    }

    @Test
    public void resetWithTheRightOtpChangesThePassword() throws Exception {
        sql("INSERT INTO tbl_users(uname,mob,pass,otp,verified) VALUES('Asha','9876543210','secret','12345','1')");
        // A wrong OTP leaves the stored password unchanged and keeps the screen open; the right
        // OTP changes the password and finishes the screen.
        forgotpass screen = reset("9876543210", "54321", "newpass", "newpass");
        assertTrue(ShadowToast.showedToast("You Entered Wrong OTP"));
        assertEquals("secret", value("select pass from tbl_users"));
        assertFalse(screen.isFinishing());

        screen = reset("9876543210", "12345", "newpass", "newpass");
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass", value("select pass from tbl_users"));
        assertTrue(screen.isFinishing());

        // The same OTP is refused a second time, and the session count confirms the screen closed
        // all its connections.
        reset("9876543210", "12345", "another", "another");
        assertEquals("Password Changed failed", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass", value("select pass from tbl_users"));
        assertEquals("1", sessions());
    }
}
