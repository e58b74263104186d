/*
 * Shows the records that AepsReport parsed into its static transactions list in a vertical
 * RecyclerView through ReportListAdapter, with the pagenm extra as the title. It relies on that
 * list being filled before launch. Back navigation reopens AepsReport with the same sertype and
 * pagenm extras.
 */
package com.telsaza;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.Globals;
import com.allmodulelib.BasePage;

/**
 * Inherits AepsReport so it can read transactions directly; super.onCreate runs the whole form
 * setup before this layout replaces it.
 */
public class AepsReportList extends AepsReport {

    RecyclerView reportRecycler;
    String serType2, pageName2;

    @Override
    public void onBackPressed() {
        // Passes the extras back so the form keeps its service type and page name; CLEAR_TOP
        // brings an AepsReport already in the task to the front instead of stacking one.
        Intent intent = new Intent(AepsReportList.this, AepsReport.class);
        intent.putExtra("sertype", serType2);
        intent.putExtra("pagenm", pageName2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aeps_reportlist);

        Intent intent=getIntent();
        serType2 = intent.getStringExtra("sertype");
        pageName2 = intent.getStringExtra("pagenm");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + pageName2 + "</font>"));

        reportRecycler = findViewById(R.id.aepsrecyclerview);

        ReportListAdapter mAdapter = new ReportListAdapter(transactions, AepsReportList.this,
                serType2);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        reportRecycler.setLayoutManager(mLayoutManager);
        reportRecycler.setItemAnimator(new DefaultItemAnimator());
        reportRecycler.setAdapter(mAdapter);
    }

    /**
     * Users at or above retailerLevel get menu_rt; everyone else gets menu_signout.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if (Globals.memberLevel >= Globals.retailerLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {

            case R.id.action_signout:
                signOut(this);
                break;

            case R.id.action_recharge_status:
                openRechargeStatus(this);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still shown when this screen leaves the foreground.
        BasePage.closeProgressDialog();
    }
}
