/*
 * Signs a user in by mobile number and password against tbl_users. attemptLogin checks that both
 * fields are filled and starts UserLoginTask, which looks up a verified row with that exact mobile
 * and password off the UI thread. On a match, onPostExecute saves the profile fields and a
 * logged-in flag to the "MyPrefsFile" preferences, opens Navigation and closes this screen. The
 * other public View-argument methods only open the account, registration and password-reset
 * screens.
 */
package com.branotia.sj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A login screen that offers login via mobile number/password.
 */
public class login extends AppCompatActivity {
    ConnectionClass connectionClass;
    EditText uid, pass;
    Button btlogin;
    View loginview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The action bar can be absent depending on the theme, so the up arrow is enabled only
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        connectionClass = new ConnectionClass();
        btlogin = findViewById(R.id.btlogin);
        uid = findViewById(R.id.edituid);
        pass = findViewById(R.id.edittPassword);
        loginview = findViewById(R.id.login_content);
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });


    }


    /**
     * Only emptiness is checked here; the mobile's length and format are left to the database
     * match.
     */
    private void attemptLogin() {
        // Reset errors.
        uid.setError(null);
        pass.setError(null);

        // Store values at the time of the login attempt.
        String mobile = uid.getText().toString();
        String password = pass.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that mobile number and password are entered.
        if (TextUtils.isEmpty(mobile)) {
            uid.setError("Mobile No. Requrired");
            focusView = uid;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            pass.setError("Password Requrired");
            focusView = pass;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            UserLoginTask mAuthTask = new UserLoginTask(mobile, password);
            mAuthTask.execute((Void) null);
        }
    }

    public void accounttask(View view) {
        Intent intent = new Intent(this, account.class);
        startActivity(intent);
    }

    public void signup_call(View view) {
        Intent intent = new Intent(this, Register.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen; super still runs afterwards and its result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void forgotpass(View view) {
        Intent intent=new Intent(this,forgotpass.class);
        startActivity(intent);
    }


    /**
     * Holds the mobile and password captured at the attempt, plus the profile columns that
     * doInBackground fills for onPostExecute to save.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mMobile;
        private final String mPassword;
        Boolean connected = true;
        String reg_uid;
        Boolean issuccess = false;
        String uname, umob, uemail, uaddress;

        UserLoginTask(String mobile, String password) {
            mMobile = mobile;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection con = connectionClass.CONN(); // Connection Object
            try {
                if (con == null) {
                    connected = false;
                    return false;
                } else {

                    // The password is compared in SQL, so a wrong password and an unknown or
                    // unverified number give the same empty result and the same message.
                    String query = "select uid,uname,email,mob,address from tbl_users where mob=? and pass=? and verified='1'";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, mMobile);
                    stmt.setString(2, mPassword);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        reg_uid = rs.getString("uid");
                        uname = rs.getString("uname");
                        umob = rs.getString("mob");
                        uemail = rs.getString("email");
                        uaddress = rs.getString("address");
                        issuccess = true;

                    } else {
                        return false;
                    }
                    con.close();
                }
            } catch (Exception e) {
                // Any exception clears connected, so a SQL error is reported to the user as a
                // connectivity problem rather than as wrong credentials.
                connected = false;
                return false;
            } finally {
                // finally hands con to ConnectionClass.close on every exit, including both early
                // returns.
                ConnectionClass.close(con);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // commit writes synchronously, so the saved uid, profile and flag are in place
                // before Navigation is started.
                SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("uid",reg_uid);
                editor.putString("uname",uname);
                editor.putString("umob",umob);
                editor.putString("uemail",uemail);
                editor.putString("uaddress",uaddress);
                // Set loggedin status = true
                editor.putBoolean("hasLoggedIn", true);
                editor.commit();
                Toast.makeText(getBaseContext(), "Login Successfull", Toast.LENGTH_LONG).show();
                Intent i = new Intent(login.this, Navigation.class);
                startActivity(i);
                login.this.finish();
            } else {
                if (connected == false) {
                    Snackbar snackbar = Snackbar.make(loginview, "Please connect to Internet", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(loginview, "Please Enter Correct username & password", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
            // Both fields are cleared after every outcome, so a failed attempt requires retyping
            // the mobile as well.
            uid.setText("");
            pass.setText("");
        }
    }
}
