/*
 * Registers a new user. attemptregister validates the form on the main thread and starts
 * Registertask only when every check passes. The task snapshots the trimmed field values when it
 * is built, and draws a fresh OTP in onPreExecute. In the background it inserts an unverified user
 * row holding that OTP, then asks the SMS endpoint to send the code. On success, onPostExecute
 * hands the mobile number and email to otpdialog through its static fields and shows it; otherwise
 * it tells a failed connection apart from other failures.
 */
package com.branotia.sj;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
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

public class Register extends AppCompatActivity {
    ConnectionClass connectionClass;
    EditText txtname, txtemail, txtmob, txtaddress, txtpass, txtconpass;
    Button btregister;
    /**
     * Set in onPreExecute before doInBackground runs, so the inserted row and the SMS carry the
     * same code.
     */
    int otpnew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        connectionClass = new ConnectionClass();
        txtname = findViewById(R.id.regname);
        txtemail = findViewById(R.id.regemail);
        txtmob = findViewById(R.id.regmob);
        txtaddress = findViewById(R.id.regaddress);
        txtpass = findViewById(R.id.regpasswd);
        txtconpass = findViewById(R.id.regconfirmpass);
        btregister = findViewById(R.id.registerbt);
        btregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptregister();
            }
        });
    }

    private void attemptregister() {
        // fields and required are parallel arrays: message i belongs to field i, so both must be
        // reordered together.
        EditText[] fields = {txtname, txtemail, txtmob, txtaddress, txtpass, txtconpass};
        String[] required = {"Name Required", "Email Required", "Moblie Number Required", "Address Required",
                "Password Required", "Password Confirmation required"};
        EditText focusView = null;
        // Every field's old error is cleared, but only the first empty field gets an error and
        // focus; later empty fields stay unmarked until that one is filled.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setError(null);
            if (focusView == null && TextUtils.isEmpty(fields[i].getText().toString())) {
                fields[i].setError(required[i]);
                focusView = fields[i];
            }
        }
        // These checks run only once all fields are non-empty, and they stop at the first failure.
        // The order is a password mismatch, then a mobile number that is not exactly 10
        // characters, then a password shorter than 4. For example, "abc" confirmed as "abc" with a
        // 10-digit number fails only the strength check.
        if (focusView == null) {
            if (txtpass.getText().toString().equals(txtconpass.getText().toString()) == false) {
                txtconpass.setError("Password and confirm password Missmatch");
                focusView = txtconpass;
            } else if (txtmob.getText().toString().length() != 10) {
                txtmob.setError("Enter Valid Moblie Number");
                focusView = txtmob;
            } else if (txtpass.getText().toString().length() < 4) {
                txtpass.setError("Please Enter Strong Password");
                focusView = txtpass;
            }
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            Registertask utask = new Registertask();
            // A new task is built on each attempt because an AsyncTask instance can run only once.
            utask.execute((Void) null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class Registertask extends AsyncTask<Void, Void, Boolean> {
        Boolean connected = true;
        String errormsg = "";
        /**
         * These initialisers run when attemptregister constructs the task on the main thread, so
         * later edits to the form do not change what is inserted.
         */
        String name = txtname.getText().toString().trim();
        String email = txtemail.getText().toString().trim();
        String mob = txtmob.getText().toString().trim();
        String address = txtaddress.getText().toString().trim();
        String pass = txtpass.getText().toString().trim();
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection con = connectionClass.CONN();
            try {
                // connected=false lets onPostExecute tell a missing connection apart from an
                // insert or exception failure.
                if (con == null) {
                    connected = false;
                    return false;
                }
                // verified is fixed at '0' for every new row, and the OTP goes in as text.
                String query = "INSERT INTO tbl_users(uname,email,mob,address,pass,otp,verified) VALUES(?,?,?,?,?,?,'0')";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, name);
                stmt.setString(2, email);
                stmt.setString(3, mob);
                stmt.setString(4, address);
                stmt.setString(5, pass);
                stmt.setString(6, String.valueOf(otpnew));
                int rowsupdated = stmt.executeUpdate();
                if (rowsupdated == 0) {
                    errormsg = "failed";
                    return false;
                }
                sendotp();
            } catch (Exception e) {
                errormsg = "Exceptions, Please Connect To Internet...";
                return false;
            } finally {
                // The connection is closed only after sendotp returns, so it stays open during the
                // HTTP request.
                ConnectionClass.close(con);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            otpnew = generateRandomNumber();
            progressDialog = new ProgressDialog(Register.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            if (success) {
                // otpdialog takes these values through static fields, so they are set before the
                // dialog is shown.
                otpdialog.mob = mob;
                otpdialog.email = email;
                new otpdialog().show(getFragmentManager(), otpdialog.TAG);
            } else if (connected == false) {
                Toast.makeText(Register.this, "Connection Failed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Register.this, errormsg, Toast.LENGTH_LONG).show();
            }
        }

        public boolean sendotp() {
            boolean issucc = false;
            try {
                String Message = otpnew + " is your One Time Password(OTP) please enter OTP to continue Registration for Sample Shop App. Valid for 15 minitues";
                // The message is URL-encoded so that spaces and parentheses survive as a query
                // parameter; the mobile number is encoded the same way.
                String encodedurl = URLEncoder.encode(Message, "UTF-8");
                String finalurl = "http://sms.example/http-api.php?username=YOUR_USERNAME&password=YOUR_PASSWORD&senderid=YOUR_SENDER_ID&route=2&number=" + URLEncoder.encode(mob, "UTF-8") + "&message=" + encodedurl;
                URL url = new URL(finalurl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Opening the input stream makes the request go out and throws if the server
                    // answers with an error status. The stream is never read, so issucc only
                    // records that no exception occurred.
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
                int number = secureRandom.nextInt(9);
                // A 0 drawn for the first digit sets i to -1, and the loop's increment brings it
                // back to 0, so that digit is drawn again. The result always has five digits, from
                // 10000 up to 88888.
                if (number == 0 && i == 0) {
                    i = -1;
                } else {
                    s += number;
                }
            }
            return Integer.parseInt(s);
        }
    }
}
