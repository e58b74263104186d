/*
 * Drives the home screen after sign-in. onCreate puts the firm name and balance in the action bar,
 * asks for storage, location and notification permissions, and then, depending on whether the
 * member level reaches the retailer level, loads either the service list or the member list once
 * before filling a grid with the menu items. A receiver on "home_bal_update" puts news text into
 * the footer and refreshes the balance subtitle; it is unregistered in onPause and registered
 * again in onResume. Location comes from the last known fix or, when there is none, from a
 * one-shot update stream, and both paths copy latitude, longitude and accuracy into SessionData as
 * strings.
 */
package com.telsaza;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.allmodulelib.BasePage;
import com.allmodulelib.Globals;
import com.allmodulelib.MenuHelper;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.callbacks.MemberListCallback;
import com.allmodulelib.callbacks.NewsCallback;
import com.allmodulelib.callbacks.ResponseCallback;
import com.allmodulelib.callbacks.ServiceListCallback;
import com.allmodulelib.models.MemberItem;
import com.allmodulelib.models.ServiceItem;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.tasks.MemberListTask;
import com.allmodulelib.tasks.NewsListTask;
import com.allmodulelib.tasks.ServiceListTask;
import com.telsaza.adapter.GridRowAdapter;
import com.telsaza.callbacks.HomeCallback;
import com.telsaza.crash.CrashReporter;

import java.util.ArrayList;

import lib.location.tracking.core.LocationHelper;
import lib.location.tracking.core.LocationUpdateListener;
import com.crashlytics.android.Crashlytics;
import lib.permissions.chain.callback.PermissionCallback;
import lib.permissions.chain.model.PermissionType;
import lib.permissions.chain.request.PermissionRequest;

public class HomePage extends BaseActivity
        implements ResponseCallback, HomeCallback, PermissionCallback {

    /**
     * Set to 7 in onCreate and passed to loadHomeItems as the grid's column count.
     */
    static int columnCount;
    GridView gridView;
    RelativeLayout rootLayout;
    TextView footerText;
    /**
     * Refreshed from SessionData both in onCreate and in updateBalance.
     */
    static String balance;
    GridRowAdapter gridAdapter;
    /**
     * Text forms of the latest fix, written by both location paths just before they are copied
     * into SessionData.
     */
    private String latitude, longitude, accuracy;
    private DatabaseHelper dbHelper;
    /**
     * Holds the five permissions asked for in onCreate, but loadLastKnownLocation replaces it with
     * a one-element fine-location array on its fallback path, so later permission callbacks check
     * whichever array was stored last.
     */
    String permissions[];
    ActionBar actionBar;
    private PermissionRequest permissionManager;
    /**
     * Created only on the fallback path of loadLastKnownLocation, so it can be null, which is why
     * onDestroy checks it.
     */
    private LocationHelper locationHelper;
    /**
     * A single broadcast may carry both flags; the news part and the balance part are handled
     * independently.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // show it on the screen.
            boolean isNewsUpdate = intent.getBooleanExtra("isNews", false);
            if (isNewsUpdate) {
                footerText.setText(intent.getStringExtra("news"));
            }

            boolean isBalUpdate = intent.getBooleanExtra("isBal", false);
            if (isBalUpdate) {
                // The new balance is read from SessionData, not from the intent, so the sender
                // must update the session before broadcasting.
                updateBalance(context);
            }
        }
    };
    /**
     * When any of the given permissions is missing, builds a location request with code 5000 and
     * this activity as callback; onPermissionsGranted calls back in here after a full grant, and
     * the second pass then takes the else branch and starts updates.
     */
    private void requestLocation(String[] allPermissions){
        if (!BasePage.hasPermissions(this, allPermissions)) {
            // Create a new permission request builder
            PermissionRequest.Builder builder = PermissionRequest.builder()
                    .setActivity(HomePage.this)
                    .setRequestCode(5000)
                    .setCallback(HomePage.this)
                    .setPermissionType(PermissionType.LOCATION);



            builder.setRationaleMessage("Permissions are required for app to work properly");

            // Build the permission request and request permissions
            permissionManager = builder.build();
            permissionManager.request();
        } else {
            // When location services are off, no updates start and the session keeps its earlier
            // coordinates.
            if (locationHelper.isLocationEnabled()){
                locationHelper.setUpdateMode(1);
                locationHelper.startLocationUpdates(new LocationUpdateListener() {
                    // Errors are ignored, so the session keeps whatever coordinates it already
                    // had.
                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onLocationChanged(Location location) {

                        // String.valueOf on a double gives its decimal text, e.g. 12.5 becomes
                        // "12.5".
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        accuracy = String.valueOf(location.getAccuracy());

                        // Stop updating location after getting first data.

                        locationHelper.stopLocationUpdates();


                        SessionData.setLatitude(latitude);
                        SessionData.setLongitude(longitude);
                        SessionData.setAccuracy(accuracy);
                    }
                });
            }
        }


    }
    /**
     * Does nothing unless both fine and coarse location are already granted.
     */
    private void loadLastKnownLocation(){

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Asks for a coarse, no-cost provider; passing false to getBestProvider lets it pick a
            // provider that is currently disabled.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);

            // Returns null when the chosen provider has no cached fix, which sends control to the
            // live-update fallback.
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if (location != null) {
                // Concatenating with "" yields the same text as String.valueOf, matching the
                // format of the live-update path.
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
                accuracy = location.getAccuracy() + "";

                SessionData.setLatitude(latitude);
                SessionData.setLongitude(longitude);
                SessionData.setAccuracy(accuracy);

            } else {
                // No last known location available, fallback to real-time location updates
                locationHelper = new LocationHelper(this);
                // Overwrites the field, so onPermissionsGranted and onRequestPermissionsResult
                // will now compare against this single permission.
                permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };

                requestLocation(permissions);

            }
        }


    }




    /**
     * actionBar stays null until onCreate sets it. Calls made earlier are silently
     * skipped, and any failure is only printed.
     */
    public void updateBalance(Context context) {
        try {
            if (actionBar != null) {
                // update home actionbar
                balance = SessionData.getBalance();
                // The subtitle is white HTML text: the label from R.string.bal, a colon, then the
                // balance string exactly as stored in the session.
                actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>"+context.getResources().getString(R.string.bal)+": "+balance+"</font>"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsRequested() {

    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }



    @Override
    public void onPermissionsGranted(int requestCode, @NonNull ArrayList<String> arrayList) {
            // Only a full grant restarts requestLocation. With one requested permission, one
            // granted entry matches; a partial grant leaves location unset.
            if(permissions.length == arrayList.size()){
                requestLocation(permissions);
            }


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so back needs a second press before the exit prompt
        // appears.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Do you want to exit?");
            builder.setNegativeButton(android.R.string.no, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    HomePage.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    // Choosing yes signs out instead of just finishing the activity.
                    signOut(HomePage.this);
                }
            });
            AlertDialog dialog= builder.create();
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        // The instanceof check installs CrashReporter only once, even when this activity is
        // created again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        // Get actionbar object
        actionBar = this.getSupportActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
        // Assumes the theme supplies an action bar; getSupportActionBar returning null would throw
        // here.
        actionBar.setBackgroundDrawable(colorDrawable);

        String companyName = SessionData.getFirmName();
        balance = SessionData.getBalance();

        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + companyName + "</font>"));

        // Runs only after actionBar is assigned above, so the subtitle is set instead of skipped.
        updateBalance(HomePage.this);
        initNavigationDrawer(this);

        dbHelper = new DatabaseHelper(HomePage.this);

        // onResume registers the same receiver again.
        BasePage.registerBroadcastReceiver(HomePage.this, balanceReceiver, "home_bal_update");

        columnCount = 7;
        gridView = this.findViewById(R.id.gridView1);
        rootLayout = this.findViewById(R.id.rootLayout);

        footerText = this.findViewById(R.id.home_foter);
        // A single-line, selected TextView is what lets a marquee ellipsize, if the layout sets
        // one, scroll the news text.
        footerText.setSelected(true);
        footerText.setSingleLine(true);
        // Starts with the news text shared through BaseActivity, which the footer tap and the
        // receiver replace.
        footerText.setText(BaseActivity.newsText);

        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS
        };

        // Request code 1 is not checked later; onRequestPermissionsResult rechecks the whole field
        // instead.
        if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);

        } else {

            loadLastKnownLocation();

        }


        try {
            // Both levels are parsed only when both strings are non-empty; otherwise Globals keep
            // their previous values, and a non-numeric value shows a toast.
            if (!SessionData.getMemberLevel().equalsIgnoreCase("") &&
                    !SessionData.getRetailerLevel().equalsIgnoreCase("")) {
                Globals.memberLevel = Integer.parseInt(SessionData.getMemberLevel());
                Globals.retailerLevel = Integer.parseInt(SessionData.getRetailerLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            Toast.makeText(HomePage.this,
                    getResources().getString(R.string.numberformaterror),
                    Toast.LENGTH_LONG).show();

        }


        try {

            // A member level at or above the retailer level takes the service-list path, and
            // onCreateOptionsMenu picks the matching menu; a lower level takes the member-list
            // path.
            if (Globals.memberLevel >= Globals.retailerLevel) {
                // The flag keeps this block from repeating when the activity is created again; it
                // is cleared after the grid items load.
                if (firstServiceLoad) {
                    prepareHomeData(HomePage.this);
                    dbHelper.createTable(DatabaseHelper.TABLE_SERVICE);

                    // Service rows already in the local table skip the network call; an empty or
                    // missing table requests GetServiceList, whose callback here ignores the list.
                    Cursor crs = dbHelper.getAllRows(DatabaseHelper.TABLE_SERVICE);

                    if (crs != null && crs.getCount() > 0) {


                    } else {

                        ServiceListTask serverTask = new ServiceListTask(HomePage.this, new ServiceListCallback() {

                            @Override
                            public void onServiceList(ArrayList<ServiceItem> users) {


                            }

                        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", true);
                        serverTask.request("GetServiceList");
                    }
                    // The cursor is closed on both branches before the items load.
                    if (crs != null) crs.close();
                    loadHomeItems(HomePage.this,columnCount);
                    firstServiceLoad = false;
                }
                // The menu list is built only while Globals.menuItems is null, so it is shared
                // across later creations.
                if (Globals.menuItems == null) {
                    MenuHelper.createMenuList();
                    MenuHelper.fillMenuItems();
                }
            } else {

                if (firstMemberLoad) {
                    prepareHomeData(HomePage.this);


                    try {
                        MemberListTask asyncLib = new MemberListTask(HomePage.this, new MemberListCallback() {

                            @Override
                            public void onMemberList(ArrayList<MemberItem> users) {

                            }
                        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");
                        // Failures in building or sending the member request are logged and do not
                        // stop the item load below.
                        asyncLib.request("GetMemberList");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);

                    }
                    loadHomeItems(HomePage.this, columnCount);
                    firstMemberLoad = false;
                }

                if (Globals.menuItems == null) {
                    MenuHelper.createMenuList();
                    MenuHelper.fillMenuItems();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }
        // Built from Globals.menuItems even when the block above threw, so the grid shows whatever
        // menu list already exists.
        gridAdapter = new GridRowAdapter(HomePage.this, R.layout.gridview_row, Globals.menuItems, rootLayout);
        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);

        try {
            // Session failures are only printed; the screen stays up.
            initSession(this);

        } catch (Exception e) {
            e.printStackTrace();

        }

        footerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Without a network the tap does nothing and shows no message.
                    if (BasePage.isNetworkAvailable(HomePage.this)) {
                        NewsListTask asyncLib = new NewsListTask(HomePage.this, new NewsCallback() {

                            @Override
                            public void onNewsResponse(String responce) {

                                BasePage.closeProgressDialog();

                                // Status "0" stores the news, opens the ticker screen and finishes
                                // this one; any other code shows the session's status message.
                                if (SessionData.getStatusCode().equals("0")) {

                                    BaseActivity.newsText = responce;
                                    Intent ssIntent = new Intent(HomePage.this, NewsTickerActivity.class);
                                    HomePage.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    HomePage.this.startActivity(ssIntent);
                                    HomePage.this.finish();
                                } else {
                                    try {
                                        BasePage.showMessage(HomePage.this, SessionData.getStatusMessage(), R.drawable.error);

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                        // The progress dialog is closed in the callback above and again in onPause
                        // if the user leaves first.
                        BasePage.showProgressDialog(HomePage.this);
                        asyncLib.request("GetNewsList");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Uses the same level comparison as onCreate, so the menu and the loaded data stay
        // consistent.
        if(Globals.memberLevel >= Globals.retailerLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Updates may still be running when no fix arrived before the activity ended.
        if (locationHelper != null) locationHelper.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                openRechargeStatus(HomePage.this);
                return true;
            case R.id.action_signout:
                signOut(HomePage.this);
                return true;
            default:
                // Unknown items also return true, so they are reported as handled and never reach
                // the superclass.
                return true;

        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; leaving the screen also dismisses any open
        // progress dialog.
        BasePage.unregisterBroadcastReceiver(HomePage.this, balanceReceiver);
        BasePage.closeProgressDialog();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permissions parameter shadows the field, and this.permissions is read on purpose, so
        // the result depends on what is granted now rather than on this request's arrays.
        if (BasePage.hasPermissions(this, this.permissions)){
            loadLastKnownLocation();
        }
    }

    @Override
    protected void onResume() {
        BasePage.registerBroadcastReceiver(HomePage.this, balanceReceiver, "home_bal_update");
        super.onResume();
    }

    /**
     * Callback for requests that report through ResponseCallback; status "0" shows the session
     * message in a dismissable dialog, any other status shows it as an error.
     */
    @Override
    public void onResponse() {
        if (SessionData.getStatusCode().equals("0")) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomePage.this);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(SessionData.getStatusMessage());
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            // The shared dialog setup runs before the alert is shown.
            BasePage.prepareDialog(HomePage.this);
            alertDialog.show();
        } else {
            BasePage.showMessage(HomePage.this, SessionData.getStatusMessage(), R.drawable.error);
        }

    }
}
