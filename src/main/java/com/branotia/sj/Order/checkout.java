/*
 * Turns the cart into a stored order: it fills the form from the saved login details, requires a
 * delivery address, and then runs OrderTask. The task opens one database connection when it is
 * created. It picks the next order id on the UI thread before the background work starts, and then
 * inserts one tbl_order row plus one tbl_order_details row per cart line in a single transaction.
 * On success the shared cart is cleared and the user is sent to the Navigation screen.
 */
package com.branotia.sj.Order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branotia.sj.ConnectionClass;
import com.branotia.sj.Navigation;
import com.branotia.sj.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class checkout extends AppCompatActivity {
    /**
     * Stays null when the user is not logged in, because only the logged-in branch below assigns
     * it.
     */
    String uid;

    Button btorder;
    EditText txtaddress;
    TextView txtname,txtmob,txtemail;


    ConnectionClass connectionClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        txtname=findViewById(R.id.txtusername);
        txtmob=findViewById(R.id.txtmobno);
        txtemail=findViewById(R.id.txtemail);
        txtaddress=findViewById(R.id.txtaddress);

        btorder=findViewById(R.id.btorder);

        connectionClass=new ConnectionClass();

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean hasLoggedIn = settings.getBoolean("hasLoggedIn", false);
        // Each field falls back to the text "none" if its key was never saved.
        if(hasLoggedIn) {

            uid=settings.getString("uid","none");

            txtname.setText(settings.getString("uname", "none"));
            txtmob.setText(settings.getString("umob", "none"));
            txtemail.setText(settings.getString("uemail", "none"));
            txtaddress.setText(settings.getString("uaddress", "none"));
        }

        btorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty address marks the field with an error and places no order, so no
                // database connection is opened.
                if (!TextUtils.isEmpty(txtaddress.getText())) {
                    OrderTask utask = new OrderTask();
                    utask.execute((Void) null);
                }
                else {
                    txtaddress.setError("Please Enter Address");
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class OrderTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set to false only when no connection could be made; onPostExecute uses it to decide
         * whether to show the retry toast.
         */
        Boolean connected=true;
        Boolean issuccess = false;
        String errormsg = "";

        /**
         * Read when the task object is built, so later edits to the field do not change an order
         * that is already running.
         */
        String raddress = txtaddress.getText().toString();
        ProgressDialog progressDialog;
        /**
         * Opened on the UI thread when the task is constructed; autoid and doInBackground both use
         * this one connection, and it is null when connecting fails.
         */
        Connection con = connectionClass.CONN();

        int orderid;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                if (con == null) {
                    connected=false;
                    return false;
                } else {

                    con.setAutoCommit(false); // the order and its details are stored together or not at all
                    String query1="INSERT INTO tbl_order(Oid,uid,uaddress,Ostatus) VALUES(?,?,?,'0')";
                    PreparedStatement stmt1=con.prepareStatement(query1);
                    // Both inserts bind the order id and the numbers as strings, each built by
                    // joining with an empty string.
                    stmt1.setString(1, "" + orderid);
                    stmt1.setString(2, uid);
                    stmt1.setString(3, raddress);
                    int rowsupdated=stmt1.executeUpdate();
                    // When the header insert reports no rows, no detail rows are written and no
                    // commit is made.
                    if (rowsupdated==0) {
                        errormsg="failed";
                        return false;
                    } else {
                        String query2="INSERT INTO tbl_order_details(Oid,jwelid,jwelqty) VALUES(?,?,?)";
                        PreparedStatement stmt2=con.prepareStatement(query2);
                        // Adds one batched insert per cart line, all sharing the order id, so the
                        // details go to the server in one round trip.
                        for(int i =0; i<Cart.itemCartList.size(); i++){
                            stmt2.setString(1, "" + orderid);
                            stmt2.setString(2, "" + Cart.itemCartList.get(i).getjwlid());
                            stmt2.setString(3, "" + Cart.itemCartList.get(i).getQty());
                            stmt2.addBatch();
                        }
                        // An empty cart skips executeBatch, so the order header is committed with
                        // no detail rows.
                        if (Cart.itemCartList.size() > 0) {
                            stmt2.executeBatch();
                        }
                        con.commit();
                        errormsg="Successful";
                        con.close();
                    }

                }
            }
            catch (Exception ex) {

                errormsg="Exceptions, Please Connect To Internet...";
                return false;
            } finally {
                // Runs on every exit path, including the early false returns and exceptions, so
                // the connection is never left open by this method.
                ConnectionClass.close(con);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //display prgress dialog
            progressDialog = new ProgressDialog(checkout.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // The id is computed here on the UI thread, so it is ready before doInBackground reads
            // it.
            orderid=autoid();
        }

        @Override
        protected void onPostExecute(Boolean success) {

            progressDialog.dismiss();
            if (success) {
                //Print Success  Message.
                Toast.makeText(checkout.this.getBaseContext(),"Order Placed Successfully", Toast.LENGTH_LONG).show();

                // The cart is emptied only after a confirmed commit; a failed attempt keeps the
                // items so the user can try again.
                Cart.itemCartList.clear();

                    Intent intent = new  Intent(checkout.this, Navigation.class);
                    startActivity(intent);

            } else {
                // When the connection failed, no toast is shown and only the progress dialog is
                // dismissed.
                if(connected) {
                    // print error message.
                    Toast.makeText(checkout.this.getBaseContext()," Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }

        public int autoid(){
            // This starting value is returned whenever the query throws. That includes an empty
            // table: MAX gives NULL, Integer.valueOf on null throws, and the empty catch keeps
            // 20180000.
            int i = 20180000;
            try {
                String query = "select MAX(Oid) as id from tbl_order";
                Statement stmt=con.createStatement();
                ResultSet rs=stmt.executeQuery(query);

                // Takes the current highest id plus one; for example, a maximum Oid of 20180005
                // gives 20180006.
                if(rs.next()){
                    i = Integer.valueOf(rs.getString("id")) + 1;
                } else {
                    i = 0;
                }
            }catch (Exception ex){}
            return i;
        }
      }

}
