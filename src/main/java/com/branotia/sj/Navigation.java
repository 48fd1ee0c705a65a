/*
 * Shows the jewellery catalogue and lets a tap add a piece to the shared cart. onCreate copies the
 * saved uid into a static field, then starts SyncData. SyncData fills itemArrayList from tbl_jwl
 * off the main thread and, only when the load worked, hands that same list to MyAppAdapter for
 * display. The click listener indexes that list by position, so adapter rows and list entries must
 * stay in the same order. The options menu opens the cart, opens the account or login screen
 * depending on a stored flag, or swaps the chat fragment into the content frame.
 */
package com.branotia.sj;

import DormeVan.ClassCartList;
import DormeVan.ClassJwelleryList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branotia.sj.Order.Cart;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Navigation extends AppCompatActivity {
    /**
     * Static so other screens can read the current user id. It is null when no uid was saved, and
     * it is overwritten on every onCreate.
     */
    public static String uid;
    private ListView listView;
    private ConnectionClass connectionClass;
    private ArrayList<ClassJwelleryList> itemArrayList;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs those two in that order,
     * so no other locking is used.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        uid = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("uid", null);
        listView = findViewById(R.id.listview);
        connectionClass = new ConnectionClass();
        itemArrayList = new ArrayList<ClassJwelleryList>();
        SyncData objdata = new SyncData();
        objdata.execute("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position maps straight into itemArrayList because the adapter is built on that
                // list. Until the load succeeds no adapter is set, so there are no rows to click.
                ClassJwelleryList item = itemArrayList.get(position);
                // Every tap appends a fresh entry with quantity "1"; nothing here checks whether
                // the piece is already in the cart.
                Cart.itemCartList.add(new ClassCartList(item.getjwlid(), item.getJwlname(), "1", item.getJwlimgurl()));
                Toast.makeText(Navigation.this, item.getJwlname() + " added to Cart", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cart) {
            startActivity(new Intent(this, Cart.class));
        } else if (id == R.id.action_account) {
            boolean hasLoggedIn = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("hasLoggedIn", false);
            // The hasLoggedIn flag, which defaults to false when absent, chooses the account
            // screen over login.
            startActivity(new Intent(this, hasLoggedIn ? account.class : login.class));
        } else if (id == R.id.action_chat) {
            // Adding to the back stack lets Back remove the chat fragment and show the catalogue
            // again, rather than leaving the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new ChatFragment())
                    .addToBackStack(null)
                    .commit();
        }
        return super.onOptionsItemSelected(item);
    }

    public class MyAppAdapter extends BaseAdapter {
        public List<ClassJwelleryList> itemList;
        public Context context;

        private MyAppAdapter(List<ClassJwelleryList> apps, Context context) {
            this.itemList = apps;
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the item; the click listener reads itemArrayList directly
            // instead.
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
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(Navigation.this);
                rowView = inflater.inflate(R.layout.list_jwellery, parent, false);
                holder = new ViewHolder();
                holder.textName = rowView.findViewById(R.id.textname);
                holder.imageView = rowView.findViewById(R.id.imageview);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textName.setText("" + itemList.get(position).getJwlname());
            Picasso.with(context).load("http://" + itemList.get(position).getJwlimgurl())
                    .placeholder(R.drawable.loding)
                    .error(R.drawable.placeholder)
                    .into(holder.imageView);
            return rowView;
        }

        public class ViewHolder {
            TextView textName;
            ImageView imageView;
        }
    }

    private class SyncData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Navigation.this);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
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
                    ResultSet rs = conn.createStatement().executeQuery("SELECT jweid,name,jwe_img_url FROM tbl_jwl");
                    while (rs.next()) {
                        // The constructor takes id, image URL, then name, which differs from the
                        // SELECT order; columns are read by name, so the SELECT order does not
                        // matter.
                        itemArrayList.add(new ClassJwelleryList(rs.getString("jweid"), rs.getString("jwe_img_url"), rs.getString("name")));
                    }
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                // Runs after success, error and a null connection alike, since close ignores null.
                ConnectionClass.close(conn);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {
            progressDialog.dismiss();
            if (!success) {
                // Any failure, whether no connection or a query error, shows this message and
                // leaves the list with no adapter.
                Toast.makeText(Navigation.this, "connect to Internet ", Toast.LENGTH_LONG).show();
            } else {
                listView.setAdapter(new MyAppAdapter(itemArrayList, Navigation.this));
            }
        }
    }
}
