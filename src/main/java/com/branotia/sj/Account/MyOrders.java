/*
 * Lists the signed-in user's orders and opens a detail screen for the order that is tapped.
 * onCreate sets up empty state and starts SyncData. SyncData's background step queries tbl_order
 * for Navigation.uid and fills itemArrayList. onPostExecute then wraps that list in MyAppAdapter
 * and binds it to the list view, or shows a message when the load failed. Tapping a row copies the
 * four texts shown in that row into extras for OrderDetails. The success flag is written on the
 * background thread and read afterwards on the UI thread, so the adapter is created only once the
 * query has finished.
 */
package com.branotia.sj.Account;

import DormeVan.ClassOrderList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branotia.sj.ConnectionClass;
import com.branotia.sj.Navigation;
import com.branotia.sj.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrders extends AppCompatActivity {
    private ListView listView;
    private ConnectionClass connectionClass;
    private MyAppAdapter myAppAdapter;
    private ArrayList<ClassOrderList> itemArrayList;
    private TextView txtmsg;
    /**
     * Set by doInBackground and read by onPostExecute, and it alone decides whether the list or
     * the failure message appears.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        listView = findViewById(R.id.listview);
        txtmsg = findViewById(R.id.txtmsg);
        connectionClass = new ConnectionClass();
        // This list must exist before the task starts, because doInBackground appends rows to it
        // directly.
        itemArrayList = new ArrayList<ClassOrderList>();
        SyncData objdata = new SyncData();
        // Runs the query off the UI thread; doInBackground ignores the string argument.
        objdata.execute("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Values are read back from the tapped row's own views rather than from
                // itemArrayList, so the extras carry exactly the displayed text, including the
                // date already formatted as dd-MMM-yyyy.
                TextView txtid=view.findViewById(R.id.texid);
                TextView txtdate=view.findViewById(R.id.txtdate);
                TextView txtaddress=view.findViewById(R.id.txtaddress);
                TextView txtstatus=view.findViewById(R.id.txtstatus);

                Intent intent=new Intent(MyOrders.this,OrderDetails.class);
                // OrderDetails reads these four keys back from its extras, so the key names must
                // match on both sides.
                intent.putExtra("orderid",txtid.getText().toString().trim());
                intent.putExtra("orderdate",txtdate.getText().toString().trim());
                intent.putExtra("orderaddress",txtaddress.getText().toString().trim());
                intent.putExtra("orderstatus",txtstatus.getText().toString().trim());


                startActivity(intent);

            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing the activity when the up arrow is pressed returns to the previous screen.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public class MyAppAdapter extends BaseAdapter {
        public List<ClassOrderList> itemList;
        public Context context;
        ArrayList<ClassOrderList> arraylist;

        /**
         * itemList keeps a reference to the caller's list, not a copy, and getCount and getView
         * read from it; arraylist is a separate snapshot taken here.
         */
        private MyAppAdapter(List<ClassOrderList> apps, Context context) {
            this.itemList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassOrderList>();
            arraylist.addAll(itemList);
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder holder;

            // reuse views
            if (rowView == null) {
                // Inflating with the parent but attachToRoot false gives the row the list's layout
                // params without attaching it twice.
                LayoutInflater inflater = LayoutInflater.from(MyOrders.this);
                rowView = inflater.inflate(R.layout.listorders, parent, false);
                // configure view holder
                holder = new ViewHolder();
                holder.txtid = rowView.findViewById(R.id.texid);
                holder.txtdate = rowView.findViewById(R.id.txtdate);
                holder.txtaddress = rowView.findViewById(R.id.txtaddress);
                holder.txtstatus = rowView.findViewById(R.id.txtstatus);
                // Storing the holder in the tag lets recycled rows skip the four findViewById
                // lookups.
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // fill data
            holder.txtid.setText("" + itemList.get(position).getId());
            // Concatenating with an empty string in these lines turns a null getter result into
            // the text null instead of throwing.
            holder.txtdate.setText("" + itemList.get(position).getDate());
            holder.txtaddress.setText("" + itemList.get(position).getAddress());
            holder.txtstatus.setText("" + itemList.get(position).getStatus());

            return rowView;
        }


        public class ViewHolder {
            TextView txtid,txtaddress,txtstatus,txtdate;
        }
    }

    /**
     * Loads the order rows in three steps: onPreExecute shows a blocking spinner on the UI thread,
     * doInBackground runs the query, and onPostExecute dismisses the spinner and binds the result.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MyOrders.this);
            // Because the dialog is not cancelable, the spinner stays up until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // A null connection leaves success false and msg empty, which onPostExecute reports as
            // a connection problem.
            Connection conn = connectionClass.CONN();
            try {
                if (conn == null) {
                    success = false;
                } else {
                    // SWITCHOFFSET moves each stored Odate to the +05:30 offset before CONVERT
                    // turns it into DATETIME, so the displayed day follows that offset.
                    String query = "SELECT Oid,CONVERT(DATETIME,SWITCHOFFSET(Odate, '+05:30')) as Odate,uaddress,Ostatus FROM tbl_order where uid=?";
                    PreparedStatement stmt = conn.prepareStatement(query);
                    // The user id is bound as a parameter, so it is never spliced into the SQL
                    // text.
                    stmt.setString(1, String.valueOf(Navigation.uid));
                    ResultSet rs = stmt.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {

                            try {


                                SimpleDateFormat simpleDate =  new SimpleDateFormat("dd-MMM-yyyy");
                                // The dd-MMM-yyyy pattern keeps only the day, so the time part is
                                // dropped from what the list shows.
                                String temp = simpleDate.format(rs.getTimestamp("Odate"));
                                itemArrayList.add(new ClassOrderList(rs.getString("Oid"),temp , rs.getString("uaddress"), rs.getString("Ostatus")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Reached even when no rows matched, so an empty order history still
                        // counts as success and shows an empty list.
                        msg = "Found";
                        success = true;
                    } else {
                        msg = "No Data found!";
                        success = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The full stack trace is captured into msg; onPostExecute receives it but only
                // checks success.
                Writer writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                msg = writer.toString();
                success = false;
            } finally {
                // Runs on every path, so the connection is handed to ConnectionClass.close even
                // after an exception.
                ConnectionClass.close(conn);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Dismissed before the branch, so the spinner goes away whether or not the load
            // succeeded.
            progressDialog.dismiss();
            if (!success) {
                txtmsg.setText("Connect To Internet");
            } else {
                try {
                    // Built only after doInBackground has finished adding rows, so the adapter
                    // never sees the list while it is still being filled.
                    myAppAdapter = new MyAppAdapter(itemArrayList,MyOrders.this);
                    listView.setAdapter(myAppAdapter);

                } catch (Exception ex) {

                }
            }
        }
    }
}
