/*
 * Confirms a new registration with a texted one-time code inside a dialog. The verify button
 * starts verifyotp, which compares the typed code with the code stored on the largest-uid row for
 * the static mob and, on a match, marks that row verified, clears the code and finishes the host
 * activity. The resend button starts resendotptask, which stores a fresh five-digit code on that
 * same row and, once the update succeeds, texts it from onPostExecute. mob is read by both tasks
 * but never assigned in this class, so it must hold the number before either task runs.
 */
package com.branotia.sj;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class otpdialog extends DialogFragment {
    public static String TAG = "info Dialog";
    ConnectionClass connectionClass;
    EditText txtotp;
    Button btcancel, btnverification, btresendotp;
    public static String mob, email;
    /**
     * Static, starting at 1 with the check count < 2, so only one resend is allowed per process
     * lifetime; the next tap shows a time-out toast and finishes the host activity.
     */
    static int count = 1;
    /**
     * Set in resendotptask.onPreExecute and read by its doInBackground and sendotp.
     */
    int otpnew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.otpdialog, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap cannot drop the user out of verification; the cancel button dismisses
        // explicitly.
        getDialog().setCanceledOnTouchOutside(false);
        connectionClass = new ConnectionClass();
        btnverification = view.findViewById(R.id.btverification);
        btresendotp = view.findViewById(R.id.resendotp);
        txtotp = view.findViewById(R.id.editotp);

        btresendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < 2) {
                    resendotptask utask = new resendotptask();
                    utask.execute((Void) null);
                    count++;
                } else {
                    Toast.makeText(getActivity(), "Time Out, Try after some time", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        });
        btnverification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only flags the field; no database call is made.
                if (TextUtils.isEmpty(txtotp.getText().toString()) != true) {
                    verifyotp utask = new verifyotp();
                    utask.execute((Void) null);
                }else {
                    txtotp.setError("Please Enter OTP");
                }
            }
        });
        btcancel = view.findViewById(R.id.dialog_cancel);
        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog is dismissed; the host activity stays open.
                getDialog().dismiss();

            }
        });
        return view;
    }

    /**
     * otp is read from the field when the task is constructed on the UI thread, so edits made
     * while the task runs are ignored.
     */
    public class verifyotp extends AsyncTask<Void, Void, Boolean> {
        Boolean connected = true;
        String errormsg = "";
        Connection con;
        String otp = txtotp.getText().toString();
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    connected = false;
                    return false;
                } else {
                    // TOP 1 with ORDER BY uid DESC checks only the row with the largest uid for
                    // the mobile, which is the row resendotptask writes to.
                    String query = "select TOP 1 otp,uid from tbl_users where  mob=? ORDER BY uid DESC";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, mob);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        // Here the code is compared in Java after the select, so a wrong code gets
                        // its own message, distinct from the no-row case.
                        if (otp.equals(rs.getString("otp"))) {
                            String query1 = "Update tbl_users set verified='1' where uid=?";
                            PreparedStatement stmt1 = con.prepareStatement(query1);
                            stmt1.setString(1, rs.getString("uid"));
                            int rowsupdated = stmt1.executeUpdate();
                            // Zero updated rows is reported as "failed".
                            if (rowsupdated == 0) {

                                errormsg = "failed";
                                return false;
                            } else {
                                // the OTP is used up; it can't reset the password later
                                PreparedStatement stmt2 = con.prepareStatement("Update tbl_users set otp=NULL where uid=?");
                                stmt2.setString(1, rs.getString("uid"));
                                stmt2.executeUpdate();
                                errormsg = "Successful";
                                return true;
                            }

                        } else {
                            errormsg = "You Entered Wrong OTP";
                            return false;
                        }
                    } else {
                        // The no-row case sets only the message; control falls through to close
                        // and the final return false.
                        errormsg = "failed";
                    }

                    con.close();
                }
            } catch (Exception e) {
                // connected stays true here, so onPostExecute shows this message followed by the
                // registration-failed toast.
                errormsg = "Exceptions, Please Connect To Internet...";
                return false;
            } finally {
                ConnectionClass.close(con);
            }
            return false; // no user has this mobile number
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner can't be cancelled, so it covers the dialog until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Success toasts and finishes the host activity; a null connection shows "Connection
            // Failed"; any other failure shows errormsg and then the generic failure toast.
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(getActivity(), "Registration Seccessful..", Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                if (connected == false) {
                    Toast.makeText(getActivity(), "Connection Failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), errormsg, Toast.LENGTH_LONG).show();
                    Toast.makeText(getActivity(), "Registraion Failed", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only connected and the returned Boolean steer onPostExecute; errormsg is set, but the toasts
     * shown are fixed texts.
     */
    public class resendotptask extends AsyncTask<Void, Void, Boolean> {
        Boolean connected = true;
        Boolean issuccess = false;
        String errormsg = "";
        Connection con;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    connected = false;
                    return false;
                } else {
                    // Same selection as verifyotp, so the new code lands on exactly the row that a
                    // later verification compares against.
                    String query = "select TOP 1 otp,uid from tbl_users where  mob=? ORDER BY uid DESC";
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
                            errormsg = "Successful";
                            return true;
                        }
                    }

                    con.close();
                }
            } catch (Exception e) {
                errormsg = "Exceptions, Please Connect To Internet...";
                return false;
            } finally {
                ConnectionClass.close(con);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Generated before doInBackground so otpnew is set both when the update stores it and
            // when sendotp later texts it.
            otpnew = generateRandomNumber();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            // The text is sent only after the database step returned true, and sendotp's result
            // picks between the sent and the problem toast.
            if (success) {
                if (sendotp()) {
                    Toast.makeText(getActivity(), "OTP has been sent to you", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Problem Occured, Try After Some Time", Toast.LENGTH_LONG).show();
                }

            } else {
                if (connected == false) {
                    Toast.makeText(getActivity(), "Connection Failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Failed", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Returns true only when the gateway request returns a response stream without throwing;
         * every exception is swallowed and leaves false.
         */
        public boolean sendotp() {
            boolean issucc = false;
            try {
                String Message = otpnew + " is your One Time Password(OTP) please enter OTP to continue Registration for Sample Shop App. Valid for 15 minitues";
                String encodedurl = URLEncoder.encode(Message, "UTF-8");
                String finalurl = "http://sms.example/http-api.php?username=YOUR_USERNAME&password=YOUR_PASSWORD&senderid=YOUR_SENDER_ID&route=2&number=" + URLEncoder.encode(mob, "UTF-8") + "&message=" + encodedurl;
                URL url = new URL(finalurl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // getInputStream sends the request, and HttpURLConnection throws for error
                    // status codes, so reaching the next line means a non-error reply.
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
                // Example: draws 5, 0, 8, 3, 0 give 50830; only a 0 in the first position is
                // discarded, so the code stays five digits, between 10000 and 88888.
                int number = secureRandom.nextInt(9);
                if (number == 0 && i == 0) {
                    // Resetting to -1 lets the loop's i++ return to 0, so the first position is
                    // drawn again without appending anything.
                    i = -1;
                } else {
                    s += number;
                }
            }
            return Integer.parseInt(s);
        }

    }
}
