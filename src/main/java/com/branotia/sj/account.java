/*
 * Shows the saved profile and links to the order list. All four texts come from the MyPrefsFile
 * preferences that a login writes, and any absent key shows "none". Nothing is read from the
 * database here.
 */
package com.branotia.sj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branotia.sj.Account.MyOrders;

public class account extends AppCompatActivity {
    TextView txtname, txtmob, txtemail, txtaddress;
    Button btmyorders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        txtname = findViewById(R.id.txtusername);
        txtmob = findViewById(R.id.txtmobno);
        txtemail = findViewById(R.id.txtemail);
        txtaddress = findViewById(R.id.txtaddress);
        btmyorders = findViewById(R.id.btmyorders);

        // Read once in onCreate, so changes to these preferences appear only when the screen is
        // created again.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        txtname.setText(settings.getString("uname", "none"));
        txtmob.setText(settings.getString("umob", "none"));
        txtemail.setText(settings.getString("uemail", "none"));
        txtaddress.setText(settings.getString("uaddress", "none"));

        btmyorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(account.this, MyOrders.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow simply finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
