/*
 * Shows the shopping cart held in the static itemCartList in a ListView, lets the user remove
 * lines, and starts checkout. onCreate binds the list to the inner MyAppAdapter and hides the
 * order button when the cart is empty. The adapter edits the same static list in place, so a
 * removal is seen at once by the list view and later by checkout. The order button sends a
 * logged-in user to checkout and anyone else to login, based on a flag in the "MyPrefsFile"
 * preferences.
 */
package com.branotia.sj.Order;

import DormeVan.ClassCartList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.branotia.sj.ConnectionClass;
import com.branotia.sj.Navigation;
import com.branotia.sj.R;
import com.branotia.sj.login;

import java.util.ArrayList;
import java.util.List;

public class Cart extends AppCompatActivity {

    private ConnectionClass connectionClass;

    Button btorder;

    /**
     * Static, so the cart outlives any one Cart activity; checkout reads this list to build the
     * order and clears it after a successful order.
     */
    public static ArrayList<ClassCartList> itemCartList = new ArrayList<ClassCartList>();

    private ListView listView;
    private boolean success = false;

    private MyAppAdapter myAppAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView = findViewById(R.id.listview);
        connectionClass = new ConnectionClass();

        btorder=findViewById(R.id.btorder);

        // The adapter is handed this very list rather than a copy, so items removed through it
        // vanish from the shared cart too.
        myAppAdapter = new MyAppAdapter(itemCartList, Cart.this);


        listView.setAdapter(myAppAdapter);

        // On entry with an empty cart the button is hidden, so the click handler's own size check
        // below only matters if the list empties some other way.
        if (itemCartList.size() <= 0) {
            btorder.setVisibility(View.INVISIBLE);
            Toast.makeText(Cart.this, "Cart is Empty", Toast.LENGTH_SHORT).show();
        }

        /************  On Buy button click *********/
        btorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCartList.size() > 0) {

                    // The same preferences file and "hasLoggedIn" key are read by checkout to fill
                    // in the user's details, so both screens agree on who is logged in.
                    boolean hasLoggedIn = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("hasLoggedIn", false);
                    if (hasLoggedIn) {
                        // go to your normal flow
                        Intent I = new Intent(Cart.this, checkout.class);
                        startActivity(I);

                    } else {
                        // go to Sign in/up activity

                        Intent I = new Intent(Cart.this, login.class);
                        startActivity(I);
                    }
                } else {
                    Toast.makeText(Cart.this, "Cart is Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public class MyAppAdapter extends BaseAdapter {

        public class ViewHolder {

            ImageView imageView;
            TextView id;
            TextView qty;

            TextView textName;
            ImageButton delete;
        }

        /**
         * Holds the reference passed to the constructor, which is itemCartList, so getCount and
         * getView always reflect the live cart.
         */
        public List<ClassCartList> itemList;

        public Context context;
        ArrayList<ClassCartList> arraylist;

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
            // Returns the position itself, not the cart item; callers must look the item up in
            // itemList by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;


            final ViewHolder viewHolder;
            // A recycled row already has its ViewHolder stored in its tag, so the findViewById
            // lookups run only for newly inflated rows.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(Cart.this);
                rowView = inflater.inflate(R.layout.list_cart, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.textName = rowView.findViewById(R.id.textname);
                viewHolder.imageView = rowView.findViewById(R.id.imageview);
                viewHolder.id = rowView.findViewById(R.id.txtjwlid);
                viewHolder.qty = rowView.findViewById(R.id.txtjwlqty);
                viewHolder.delete = rowView.findViewById(R.id.removebt);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind so that it captures this row's current
            // position and not the position of the row the view was recycled from.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  // Removing by index shifts every later item down by one; notifyDataSetChanged
                  // rebinds the rows, so each delete button gets its new position. For example,
                  // with three items, deleting index 0 turns the old index 2 into index 1.
                  itemCartList.remove(position);
                    myAppAdapter.notifyDataSetChanged();

                    // Removing the last item hides the order button and goes to the Navigation
                    // screen instead of leaving an empty list on screen.
                    if (itemCartList.size() <= 0) {
                        btorder.setVisibility(View.INVISIBLE);
                        Toast.makeText(Cart.this, "Cart is Empty", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Cart.this, Navigation.class);
                        startActivity(i);
                    }
                }
            });


            viewHolder.textName.setText("" + itemList.get(position).getJwlname());
            viewHolder.id.setText("" + itemList.get(position).getjwlid());
            viewHolder.qty.setText("" + itemList.get(position).getQty());

            Picasso.with(context).load("http://" + itemList.get(position).getJwlimgurl()).placeholder(R.drawable.loding).
                    error(R.drawable.placeholder).into(viewHolder.imageView);

            return rowView;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
