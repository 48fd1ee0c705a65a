/*
 * Resets a user's password by mobile number through a one-time code. getotptask starts
 * resendotptask, which picks a fresh five-digit code on the UI thread, stores it on the verified
 * user row for the typed mobile and texts it through an HTTP SMS gateway. attemptforgetpass
 * validates the form and starts Forgotpasstask, which updates the password only where mobile,
 * verified flag and stored code all match, then clears the code. Both tasks open a JDBC connection
 * from ConnectionClass off the UI thread and report through toasts, and the shared field otpnew
 * carries the generated code between the resend task's steps.
 */
package com.branotia.sj;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class forgotpass extends AppCompatActivity {
    ConnectionClass connectionClass;
    EditText txtmob, txtpass, txtconpass, txtotp;
    Button btotp, btresetpass;
    /**
     * Static, so the tally survives new instances of this screen for as long as the process lives;
     * starting at 1 with the check count < 3, it allows two code requests, and the third tap
     * closes the screen.
     */
    static int count = 1;
    /**
     * Written by resendotptask.onPreExecute before the background step runs, then read by
     * doInBackground when storing the code and by sendotp when composing the text.
     */
    int otpnew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        connectionClass = new ConnectionClass();
        txtmob = findViewById(R.id.regmob);
        txtotp = findViewById(R.id.txtotp);
        txtpass = findViewById(R.id.regpasswd);
        txtconpass = findViewById(R.id.regconfirmpass);
        btresetpass = findViewById(R.id.resetpassbt);
        btresetpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptforgetpass();
            }
        });
    }

    /**
     * Takes a View so it fits Android's click-handler shape; an empty mobile field only sets an
     * error and does not advance count.
     */
    public void getotptask(View view) {
        if (TextUtils.isEmpty(txtmob.getText().toString()) != true) {
            // Example: with count at 1 and then 2, each tap starts a task and increments; at 3 the
            // else branch shows the time-out toast and finishes the screen.
            if (count < 3) {
                resendotptask utask = new resendotptask();
                utask.execute((Void) null);
                count++;
            } else {
                Toast.makeText(this, "Time Out, Try after some time", Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else {
            txtmob.setError("Please Enter Correct Register Mobile Number");
        }


    }

    /**
     * The checks run in order and stop at the first failure, so only one field gets an error and
     * focus at a time; Forgotpasstask starts only when every check passes.
     */
    private void attemptforgetpass() {
        // Clearing old errors first keeps a message from an earlier attempt from staying on a
        // field that is now valid.
        txtmob.setError(null);
        txtpass.setError(null);
        txtconpass.setError(null);
        txtotp.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(txtmob.getText().toString())) {
            txtmob.setError("Moblie Number Required");
            focusView = txtmob;
            cancel = true;
        } else if (TextUtils.isEmpty(txtpass.getText().toString())) {
            txtpass.setError("Password Required");
            focusView = txtpass;
            cancel = true;
        } else if (TextUtils.isEmpty(txtotp.getText().toString())) {
            txtotp.setError("Enter Correct OTP");
            focusView = txtotp;
            cancel = true;
        } else if (TextUtils.isEmpty(txtconpass.getText().toString())) {
            txtconpass.setError("Password Confirmation required");
            focusView = txtconpass;
            cancel = true;
        } else if (txtpass.getText().toString().equals(txtconpass.getText().toString()) == false) {
            txtconpass.setError("Password and confirm password Missmatch");
            focusView = txtconpass;
            cancel = true;
        } else if (txtmob.getText().toString().length() != 10) {
            txtmob.setError("Enter Valid Moblie Number");
            focusView = txtmob;
            cancel = true;
        } else if (txtpass.getText().toString().length() < 4) {
            txtpass.setError("Please Enter Strong Password");
            focusView = txtpass;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            Forgotpasstask utask = new Forgotpasstask();
            utask.execute((Void) null);
        }

    }


    /**
     * Field initializers run when the task is constructed on the UI thread, so the mobile, code
     * and new password are read from the form once, before doInBackground, and later edits don't
     * reach a running task; mob and newpass are trimmed, otp is taken as typed.
     */
    public class Forgotpasstask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Only a null connection clears this, so exceptions land in the errormsg branch of
         * onPostExecute.
         */
        Boolean connected = true;
        String errormsg = "";
        Connection con;
        String otp = txtotp.getText().toString();
        String mob = txtmob.getText().toString().trim();
        String newpass = txtpass.getText().toString().trim();
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    connected = false;
                    return false;
                } else {
                    // The code is matched in SQL together with the mobile and verified flag, so a
                    // wrong code, an unknown number and an unverified account all yield no row and
                    // the same "wrong OTP" message.
                    String query = "select uid,otp from tbl_users where  mob=? and verified='1' and otp=?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, mob);
                    stmt.setString(2, otp);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        if (otp.equals(rs.getString("otp"))) {
                            // Only the uid of the first matching row is updated.
                            String query1 = "Update tbl_users set pass=? where uid=?";
                            PreparedStatement stmt1 = con.prepareStatement(query1);
                            stmt1.setString(1, newpass);
                            stmt1.setString(2, rs.getString("uid"));
                            int rowsupdated = stmt1.executeUpdate();
                            // Zero updated rows is reported with the generic "failed" message.
                            if (rowsupdated == 0) {

                                errormsg = "failed";
                                return false;
                            } else {
                                // an OTP resets the password once
                                PreparedStatement stmt2 = con.prepareStatement("Update tbl_users set otp=NULL where uid=?");
                                stmt2.setString(1, rs.getString("uid"));
                                stmt2.executeUpdate();
                                errormsg = "Successful";
                                return true;
                            }

                        }
                    } else {
                        errormsg = "You Entered Wrong OTP";
                        return false;
                    }

                    con.close();
                }
            } catch (Exception e) {
                // Any JDBC or runtime error ends here with the network message and false.
                errormsg = "Exceptions, Please Connect To Internet...";
                return false;
            } finally {
                // finally hands con to ConnectionClass.close on every exit, including the early
                // returns and the exception path.
                ConnectionClass.close(con);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the non-cancelable
            // spinner blocks the form for the whole database round trip.
            progressDialog = new ProgressDialog(forgotpass.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        /**
         * Runs on the UI thread after doInBackground and always dismisses the spinner first:
         * success toasts and closes the screen, a null connection shows "Connection Failed", and
         * any other failure shows the specific errormsg followed by a generic failure toast.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(forgotpass.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                forgotpass.this.finish();
            } else {
                if (connected == false) {
                    Toast.makeText(forgotpass.this, "Connection Failed", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(forgotpass.this, errormsg, Toast.LENGTH_LONG).show();
                    Toast.makeText(forgotpass.this, "Password Changed failed", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class resendotptask extends AsyncTask<Void, Void, Boolean> {
        Boolean connected = true;
        /**
         * Set when no verified row has the mobile; doInBackground then returns !unknownuser, which
         * is false, and onPostExecute adds the not-registered toast.
         */
        Boolean unknownuser = false;
        Boolean issuccess = false;
        String errormsg = "";
        Connection con;
        String mob = txtmob.getText().toString().trim();
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    connected = false;
                    return false;
                } else {
                    // When several verified rows share the mobile, ORDER BY uid DESC puts the
                    // largest uid first, and only that row receives the new code.
                    String query = "select  otp,uid from tbl_users where  mob=? and verified='1' ORDER BY uid DESC";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, mob);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        String query1 = "Update tbl_users set otp=? where uid=?";
                        PreparedStatement stmt1 = con.prepareStatement(query1);
                        stmt1.setString(1, String.valueOf(otpnew));
                        stmt1.setString(2, rs.getString("uid"));
                        int rowsupdated = stmt1.executeUpdate();
                        if (rowsupdated == 0) {

                            errormsg = "failed";
                            return false;
                        } else {
                            // sendotp runs here on the background thread, after the update
                            // succeeded, so the texted code is the one now stored and the network
                            // call stays off the UI thread.
                            sendotp();
                            errormsg = "Successful";
                            return true;
                        }
                    } else {
                        unknownuser = true;
                    }
                    con.close();
                }
            } catch (Exception e) {
                errormsg = "Exceptions, Please Connect To Internet...";
                return false;
            } finally {
                ConnectionClass.close(con);
            }
            return !unknownuser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Generating the code here, before execution starts, guarantees otpnew is set before
            // doInBackground reads it.
            otpnew = generateRandomNumber();
            progressDialog = new ProgressDialog(forgotpass.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            // A null connection and success exclude each other; the unknown-user toast is checked
            // separately and added when no row matched.
            if (connected == false) {
                Toast.makeText(forgotpass.this, "Connection Failed", Toast.LENGTH_LONG).show();
            } else if (success) {
                Toast.makeText(forgotpass.this, "Please Wait While Recive OTP", Toast.LENGTH_LONG).show();
            }
            if (unknownuser) {
                Toast.makeText(forgotpass.this, "This Number is not registered", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns true once the gateway request yields a response stream without throwing; any
         * exception, from encoding, URL building or the connection, is swallowed and leaves false.
         */
        public boolean sendotp() {
            boolean issucc = false;
            try {
                String Message = otpnew + " is your One Time Password(OTP) please enter OTP to continue Registration for Sample Shop App. Valid for 15 minitues";
                // Both the message and the mobile are URL-encoded so spaces and punctuation
                // survive as query parameters.
                String encodedurl = URLEncoder.encode(Message, "UTF-8");
                String finalurl = "http://sms.example/http-api.php?username=YOUR_USERNAME&password=YOUR_PASSWORD&senderid=YOUR_SENDER_ID&route=2&number=" + URLEncoder.encode(mob, "UTF-8") + "&message=" + encodedurl;
                URL url = new URL(finalurl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // getInputStream is what sends the GET request, and HttpURLConnection throws
                    // for error status codes, so reaching the next line means the gateway answered
                    // with a non-error status.
                    new BufferedInputStream(urlConnection.getInputStream());
                    issucc = true;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
            }
            return issucc;
        }

        // Five digits from 0-8, the first one never 0
        public int generateRandomNumber() {
            String s = "";
            SecureRandom secureRandom = new SecureRandom();
            for (int i = 0; i < 5; i++) {
                // nextInt(9) yields 0 to 8, so 9 never appears and the result lies between 10000
                // and 88888.
                int number = secureRandom.nextInt(9);
                if (number == 0 && i == 0) {
                    // Setting i to -1 lets the loop's i++ bring it back to 0, redrawing the first
                    // digit; example: draws 0, 4, 0, 7, 8, 1 give "40781", because the leading 0
                    // is rejected and the later 0 kept.
                    i = -1;
                } else {
                    s += number;
                }
            }
            // Five digits with a non-zero lead always parse into an int without losing a digit.
            return Integer.parseInt(s);
        }

    }
}
