/*
 * Shows one order's header and the jewellery items in it. onCreate takes the order id, date,
 * address and status text handed over by MyOrders and displays them. It maps the status code to a
 * label through getstatus and then starts SyncData. SyncData joins tbl_order_details with tbl_jwl
 * for that order id on a background thread and appends each row to itemArrayList. When that
 * finishes, it binds the list through MyAppAdapter, whose rows reuse the cart row layout with the
 * remove button hidden. A failed load leaves the header in place and only shows a toast.
 */
package com.branotia.sj.Account;

import DormeVan.ClassCartList;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.branotia.sj.ConnectionClass;
import com.branotia.sj.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class OrderDetails extends AppCompatActivity {
    private ListView listView;
    private ConnectionClass connectionClass;
    private MyAppAdapter myAppAdapter;

    private ArrayList<ClassCartList> itemArrayList;
    private boolean success = false;
    /**
     * Filled once from the launching intent in onCreate; orderid is also the query parameter
     * SyncData uses.
     */
    String orderid,orderdate,orderaddress,orderstatus;
    TextView txtorderid,txtorderdate,txtaddress,txtstatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Requires the extras put by MyOrders: without any extras, b is null and onCreate fails on
        // the next line.
        Bundle b=getIntent().getExtras();
         orderid=b.getString("orderid");
        orderdate=b.getString("orderdate");
         orderaddress=b.getString("orderaddress");
        orderstatus=b.getString("orderstatus");
        txtorderid=findViewById(R.id.orderid);
        txtorderdate=findViewById(R.id.orderdate);
        txtaddress=findViewById(R.id.txtaddress);
        txtstatus=findViewById(R.id.txtstaus);

        txtaddress.setText(orderaddress);
        txtorderdate.setText(orderdate);
        txtorderid.setText(orderid);

        // Called only after txtstatus has been looked up, because getstatus writes into it.
        getstatus(orderstatus);

        listView = findViewById(R.id.listview);
        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<ClassCartList>();

       // Started last, after orderid is set, because doInBackground binds orderid into its query.
       SyncData objdata=new SyncData();
        objdata.execute("");
    }
    public void getstatus(String status)
    {

        // The status arrives as the raw Ostatus text, so "3", for example, becomes Order
        // Successful. Any value other than these four leaves the layout's own text in the view,
        // and switching on a String requires status to be non-null.
        switch (status) {
            case "0":
                txtstatus.setText("New Order");
                break;
            case "2":
                txtstatus.setText("Order In Process");
                break;
            case "3":
                txtstatus.setText("Order Successful");
                break;
            case "4":
                txtstatus.setText("Order Canceled");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }



    public class MyAppAdapter extends BaseAdapter {
        public List<ClassCartList> itemList;
        public Context context;
        ArrayList<ClassCartList> arraylist;

        /**
         * itemList is the caller's list by reference and is what getCount and getView read;
         * arraylist is a copy taken here.
         */
        private MyAppAdapter(List<ClassCartList> apps, Context context) {
            this.itemList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassCartList>();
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
                LayoutInflater inflater = LayoutInflater.from(OrderDetails.this);
                // Rows reuse the cart item layout, which is why each row has a remove button.
                rowView = inflater.inflate(R.layout.list_cart, parent, false);
                // configure view holder
                holder = new ViewHolder();
                holder.textName = rowView.findViewById(R.id.textname);
                holder.imageView = rowView.findViewById(R.id.imageview);
                holder.id = rowView.findViewById(R.id.txtjwlid);
                holder.qty = rowView.findViewById(R.id.txtjwlqty);
                holder.delete = rowView.findViewById(R.id.removebt);

                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // fill data
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.delete.setVisibility(View.GONE);

            holder.textName.setText("" + itemList.get(position).getJwlname());
            holder.id.setText("" + itemList.get(position).getjwlid());
            holder.qty.setText("" + itemList.get(position).getQty());
            Picasso.with(context).load("http://" + itemList.get(position).getJwlimgurl())
                    .placeholder(R.drawable.loding)
                    .error(R.drawable.placeholder)
                    .into(holder.imageView);
            return rowView;
        }


        public class ViewHolder {
            TextView textName,id,qty;
            ImageButton delete;
            ImageView imageView;


        }
    }


    /**
     * Follows the same flow as the orders screen: a blocking spinner, a background join query,
     * then adapter binding on the UI thread.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        String msg = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OrderDetails.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Plese Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection conn = connectionClass.CONN();
            try {
                if (conn == null) {
                    success = false;
                } else {
                    // The implicit join keeps only detail rows whose jwelid matches a jewellery
                    // record, so an item missing from tbl_jwl is not listed.
                    String query = "SELECT d.jwelid,j.name,j.jwe_img_url,d.jwelqty FROM tbl_jwl j,tbl_order_details d where d.jwelid=j.jweid and d.Oid=?";
                    PreparedStatement stmt = conn.prepareStatement(query);
                    stmt.setString(1, orderid);
                    ResultSet rs = stmt.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {

                            try {
                                // Column values are passed in the order jwelid, name, jwelqty,
                                // jwe_img_url, and the quantity stays as text.
                                itemArrayList.add(new ClassCartList(rs.getString("jwelid"), rs.getString("name"), rs.getString("jwelqty"), rs.getString("jwe_img_url")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Set even when no rows matched, so an order without details shows an
                        // empty list rather than the toast.
                        msg = "Found";
                        success = true;
                    } else {
                        msg = "No Data found!";
                        success = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Writer writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // The stack trace text goes into msg, but onPostExecute only tests success.
                msg = writer.toString();
                success = false;
            } finally {
                // Runs on every path, so the connection reaches close even after a query error.
                ConnectionClass.close(conn);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            progressDialog.dismiss();
            if (!success) {
                // Any failure, including a query error rather than a lost connection, shows this
                // same toast.
                Toast.makeText(OrderDetails.this, "connect to Internet ", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Created only after the background loop has finished adding to itemArrayList.
                    myAppAdapter = new MyAppAdapter(itemArrayList,OrderDetails.this);
                    listView.setAdapter(myAppAdapter);

                } catch (Exception ex) {

                }
            }
        }
    }


}
