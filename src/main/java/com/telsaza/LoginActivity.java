/*
 * Runs the login screen. On creation it configures the shared AppSettings, opens the local
 * database to prefill a remembered user ID and theme, and asks for storage and location
 * permissions. Location comes from the last known fix or, failing that, from a one-shot
 * LocationHelper update, and the latitude and longitude strings are kept in fields that the login
 * request reads later. The login button validates the inputs, builds a request through
 * RequestBuilder and hands it to submitLogin, which calls the web service, syncs the push token on
 * success and opens either a forced-update dialog or HomePage. Other controls lead to enquiry,
 * registration, password recovery and the website.
 */
package com.telsaza;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.HelperLib.SessionManage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ThemeConfig;
import com.allmodulelib.WebServiceCall;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.interfaces.WebServiceCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.telsaza.crash.CrashReporter;
import com.crashlytics.android.Crashlytics;
import lib.location.tracking.core.LocationHelper;
import lib.location.tracking.core.LocationUpdateListener;
import lib.permissions.chain.callback.PermissionCallback;
import lib.permissions.chain.model.PermissionType;
import lib.permissions.chain.request.PermissionRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PermissionCallback so that results of the permission-chain request raised in
 * startLocationTracking come back to onPermissionsGranted.
 */
public class LoginActivity extends AppCompatActivity implements PermissionCallback {
    /**
     * Static cursors over the login and theme tables, filled in onCreate and closed there after
     * their first row is read.
     */
    public static Cursor savedLoginCursor = null;
    public static Cursor themeCursor = null;
    EditText usernameInput,passwordInput;
    CheckBox rememberCheckBox;
    TextView footerView;
    BaseActivity baseActivity;
    String deviceModel;
    String osVersion;
    String appVersion;
    SessionManage sessionManager;
    Button loginButton, enquiryButton, signupButton;
    String userId, password;
    TextView forgotPasswordView;
    /**
     * Characters the password may not contain: single quote, double quote and space. They are
     * checked both while typing and when the login button is pressed.
     */
    char[] forbiddenChars =  { '\'', '"', ' ' };
    DatabaseHelper dbHelper = null;
    File storageDir;
    /**
     * Joined after a hyphen to the device model to form the device field of the login request;
     * nothing in this class assigns it again.
     */
    String deviceKey = "" ;
    Button promoButton;
    View loginView, enquiryView;
    LinearLayout loginLayout, enquiryLayout;
    private LocationHelper locationHelper;
    private PermissionRequest permissionRequest;
    /**
     * Shared between the permission checks. onCreate stores four permissions, fetchLastLocation
     * replaces them with fine location only, and onRequestPermissionsResult and
     * onPermissionsGranted read whichever array is current.
     */
    String[] permissions;
    /**
     * Coordinates travel as strings into the login request; they stay empty until a last known
     * location or a tracking update fills them.
     */
    private String longitude = "";
    private String latitude = "";
    private String accuracy;

    /**
     * Reads a location only when both fine and coarse location are granted; otherwise it returns
     * and leaves the coordinates unchanged.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);
            // Passing false lets a provider be chosen even if it is currently disabled, so a
            // provider name comes back whenever one matches the criteria.
            String locationProvider = locationManager.getBestProvider(criteria, false);
            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            // A null last fix leads to live tracking as a fallback instead of leaving the
            // coordinates empty.
            if (lastKnownLocation != null) {
                latitude = "" + lastKnownLocation.getLatitude();
                longitude = "" + lastKnownLocation.getLongitude();
            } else {
                locationHelper = new LocationHelper(this);
                // Overwrites the shared field, so later permission callbacks test fine location
                // only.
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                startLocationTracking(permissions);
            }
        }
    }

    /**
     * With permission granted, tracking starts only if the device location setting is on; if it is
     * off, nothing happens and the coordinates stay as they were. Without permission, a request is
     * raised and its answer arrives in onPermissionsGranted.
     */
    private void startLocationTracking(String[] permissions) {
        if (BasePage.hasPermissions(this, permissions)) {
            if (locationHelper.isLocationEnabled()) {
                locationHelper.setUpdateMode(1);
                locationHelper.startLocationUpdates(new LocationUpdateListener() {
                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        accuracy = String.valueOf(location.getAccuracy());
                        // Stopping after the first fix makes this a one-shot read, so later
                        // movement does not change the coordinates sent with the login.
                        locationHelper.stopLocationUpdates();
                    }
                });
            }
        } else {
            PermissionRequest.Builder builder = PermissionRequest.builder()
                    .setActivity(this)
                    .setRequestCode(5000)
                    .setCallback(this)
                    .setPermissionType(PermissionType.LOCATION);
            builder.setRationaleMessage("Permissions are required for app to work properly");
            permissionRequest = builder.build();
            permissionRequest.request();
        }
    }
    /**
     * Sends the built request under the given request name, together with the userId and password
     * fields and the current coordinates, and acts on the result string in the callback.
     */
    public void submitLogin(Context cntx,String request,String reqName) {
        WebServiceCall asyncLib = new WebServiceCall(this);
        asyncLib.callWebService("121", reqName, userId, password, request,longitude,latitude, new WebServiceCallback() {
            @Override
            public void onResult(String result) {
                try {

                    // Any result other than "0" (compared ignoring case) counts as failure and
                    // shows the status message that the service call stored in SessionData.
                    if (!result.equalsIgnoreCase("0")) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(LoginActivity.this, SessionData.getStatusMessage(), R.drawable.error);
                    }else {
                        // Push token sync. When no token is saved yet, the current Firebase token
                        // is stored and sent. When one is saved, it is refreshed and sent only if
                        // it differs from the device token held in SessionData. Both branches skip
                        // the send when the stored token is empty.
                        if(!sessionManager.isTokenSaved()){
                            sessionManager.setFcmToken(FirebaseInstanceId.getInstance().getToken());
                            if (!sessionManager.getFcmToken().isEmpty()) {
                                try {
                                    BasePage bp = new BasePage();
                                    bp.sendFcmToken(LoginActivity.this, sessionManager, false, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }else{
                            if(!sessionManager.getFcmToken().equals(SessionData.getDeviceToken())){
                                sessionManager.setFcmToken(FirebaseInstanceId.getInstance().getToken());
                                if (!sessionManager.getFcmToken().isEmpty()) {
                                    try {
                                        BasePage bp = new BasePage();
                                        bp.sendFcmToken(LoginActivity.this, sessionManager, false, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                }
                            }
                        }
                        // Closed only after the token work, so the progress dialog stays up while
                        // the token is sent.
                        BasePage.closeProgressDialog();
                        // An update flag of 1 blocks entry with a dialog that cannot be cancelled;
                        // any other value goes on to HomePage, and this activity is not finished.
                        if(SessionData.getUpdateFlag()==1) {
                            FragmentManager manager = getFragmentManager();
                            DialogFragment frag = new ForceUpdateDialog();
                            frag.setCancelable(false);
                            frag.show(manager, "dialog");
                        }
                        else{
                            Intent log = new Intent(LoginActivity.this, HomePage.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            startActivity(log);
                        }

                    }
                }
                catch (NullPointerException ex)
                {
                    // All three catch blocks act the same way: log to Crashlytics, print the trace
                    // and show the generic error message.
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                }
                catch (ArithmeticException ex)
                {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                }
                catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; the No button only dismisses the dialog.
        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setTitle(R.string.app_name)
                .setMessage("Do you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // Yes opens the home screen in a fresh task and finishes this activity, so
                        // the app goes to the background instead of returning to an earlier
                        // screen.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        LoginActivity.this.finish();
                    }
                })
        ;
        AlertDialog dialog = exitDialogBuilder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

          super.onCreate(savedInstanceState);
          setContentView(R.layout.login);

          // Installed only when the current default handler is not already a CrashReporter, so
          // recreating the activity does not wrap one reporter inside another.
          if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashReporter(
                            this, "LoginActivity"
                    )
            );
          }

        // Static AppSettings are set each time this screen is created; the footer below reads the
        // version back from them.
        AppSettings.setServiceId(22);
        AppSettings.setAuthCode(BaseActivity.authCode);
        AppSettings.setAuthKey(BaseActivity.authKey);

        AppSettings.setAppName(getResources().getString(R.string.app_name));
        AppSettings.setBaseUrl("https://www.rechargeservice.example/mRechargewsa/");
        AppSettings.setAppIcon(R.drawable.icon);
        AppSettings.setVersion("1.6");
        AppSettings.setPackageName("com.telsaza");

        dbHelper = new DatabaseHelper(this);
        // Old history rows are purged before the login and theme tables are read.
        dbHelper.purgeOldRecords(DatabaseHelper.TABLE_HISTORY,-24);

        savedLoginCursor =dbHelper.getAllRows(DatabaseHelper.TABLE_LOGIN);
        themeCursor = dbHelper.getAllRows(DatabaseHelper.TABLE_THEME);


      // Created directly to reach getAppDirectory for the storage folder further down.
      baseActivity=new BaseActivity();
      deviceModel = Build.MODEL;
      osVersion = Build.VERSION.RELEASE;
      appVersion = "1.6";

        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 1 covers storage and both location permissions. When all are already
        // granted, location is read at once; otherwise onRequestPermissionsResult retries after
        // the user answers.
        if(!BasePage.hasPermissions(this,permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }else{
            fetchLastLocation();
        }

          loginButton = findViewById(R.id.btn);
          enquiryButton = findViewById(R.id.btnenquiry);
          signupButton = findViewById(R.id.signup);
          usernameInput = findViewById(R.id.username);
          passwordInput = findViewById(R.id.password);
          forgotPasswordView = findViewById(R.id.forgot_password);
          rememberCheckBox = findViewById(R.id.chkRem);
          footerView = findViewById(R.id.footer_login);
          loginLayout = findViewById(R.id.layout_login);
          enquiryLayout = findViewById(R.id.layout_enquiry);
          loginView = findViewById(R.id.view_login);
          enquiryView = findViewById(R.id.view_enquiry);

        enquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves for Enquiry and finishes this screen, so Back does not return here.
                Intent it = new Intent().setClass(LoginActivity.this, Enquiry.class);
                startActivity(it);
                LoginActivity.this.finish();

            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tabs switch which indicator view is visible.
                loginView.setVisibility(View.VISIBLE);
                enquiryView.setVisibility(View.GONE);
            }
        });
        enquiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enquiry tab shows and colours its indicator, then opens Enquiry and finishes
                // this screen, the same way enquiryButton does.
                loginView.setVisibility(View.GONE);
                enquiryView.setVisibility(View.VISIBLE);
                enquiryView.setBackgroundColor(getResources().getColor(R.color.statusBarColor));
                Intent it = new Intent().setClass(LoginActivity.this, Enquiry.class);
                startActivity(it);
                LoginActivity.this.finish();
            }
        });

        footerView.setText("Version : "+ AppSettings.getVersion());

          // Hides the promo button when the hard-coded base URL, which is the same one set on
          // AppSettings above, contains any of three partner hosts.
          if ("https://www.rechargeservice.example/mRechargewsa/".toLowerCase().contains("www.partner-one.example") || "https://www.rechargeservice.example/mRechargewsa/".toLowerCase().contains("www.partner-two.example") || "https://www.rechargeservice.example/mRechargewsa/".toLowerCase().contains("www.partner-three.example"))
          {
              promoButton.setVisibility(View.GONE);
          }

        // Static flags on BaseActivity record that the app has started and was entered through
        // login.
        BaseActivity.isFromLogin = true;
        BaseActivity.isAppStarted = true;


        sessionManager = new SessionManage(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            // Warns on every change while the text holds any forbidden character. For example,
            // typing "my pass" shows the message once the space is entered and again on each later
            // keystroke.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Boolean error = false;
                String pwd_text = s.toString();
                for(char chr: forbiddenChars){
                    if(pwd_text.contains(Character.toString(chr)))
                    {
                        error = true;
                    }
                }
                if(error){
                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                }
            }
        });

        storageDir = baseActivity.getAppDirectory();
        // The app folder sits under the directory from BaseActivity; mkdirs is tried a second time
        // if the first call returns false.
        File myDir = new File(storageDir.getAbsoluteFile() + "/" +AppSettings.getAppFolder());
        if (!myDir.exists()) {
            if (!myDir.mkdirs())
                myDir.mkdirs();
        }

        // Prefills both fields from the first saved login row and ticks Remember; with no rows the
        // fields stay empty.
        if (savedLoginCursor !=null) {
            if(savedLoginCursor.getCount()>0) {
                savedLoginCursor.moveToFirst();
                userId = savedLoginCursor.getString(savedLoginCursor.getColumnIndex("UserID"));
                password = savedLoginCursor.getString(savedLoginCursor.getColumnIndex("Password"));

                usernameInput.setText(userId);
                passwordInput.setText(password);
                rememberCheckBox.setChecked(true);
            }
        }
        savedLoginCursor.close();

        if (themeCursor !=null) {
            // Only the first theme row counts; its Themename goes to ThemeConfig.
            if (themeCursor.moveToFirst()) {
                ThemeConfig.themeName=themeCursor.getString(themeCursor.getColumnIndex("Themename"));
            }
        }
        themeCursor.close();

        // Touching the trailing drawable switches the password field's input type
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of the compound drawables is the right-hand one. The hit test
                    // accepts a raw X at or beyond the field's right edge minus the drawable's
                    // width; for example, a right edge of 1000 and a 60-pixel icon accept 940 and
                    // beyond.
                    if (event.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[2].getBounds().width())) {

                        // Releasing the touch on the icon hides the text again, so the password is
                        // visible only while the icon is held.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        return true;
                    }
                }
                else{
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[2].getBounds().width())) {

                            // Pressing the icon shows plain text; returning true consumes the
                            // event so the field does not also handle it.
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            return true;
                        }
                    }
                }
                // Touches outside the icon return false, so normal editing handles them.
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: empty user ID, empty
                // password, forbidden password character, then any user ID character that is not a
                // letter or digit.
                if (usernameInput.getText().toString().length()==0) {

                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.plsenteruseid), R.drawable.error);

                    usernameInput.requestFocus();
                    return;
                }

                if (passwordInput.getText().toString().length()==0) {

                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.plsenterpassword), R.drawable.error);

                    passwordInput.requestFocus();
                    return;
                }
                if (passwordInput.getText().toString().length()>0) {
                    for(char chr: forbiddenChars){
                        if(passwordInput.getText().toString().contains(Character.toString(chr))) {
                            BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                            return;
                        }
                    }
                }
                if (usernameInput.getText().toString().length() != 0) {
                    // The flag turns true on any character that is not a letter or digit. For
                    // example, "agent_7" fails on the underscore while "agent7" passes.
                    Boolean isNumeric=false;
                    for(int i=0;i<usernameInput.getText().toString().length();i++)
                    {
                        if(!Character.isLetterOrDigit(usernameInput.getText().toString().charAt(i)))
                            isNumeric=true;

                    }
                    if(isNumeric)
                    {
                        BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.uid_error), R.drawable.error);
                        usernameInput.requestFocus();
                        return;
                    }
                }

                // The login table is always cleared. With Remember ticked, one row is written
                // holding the user ID and an empty string as password, and the prefill above reads
                // that row back on the next launch.
                if (rememberCheckBox.isChecked()) {
                    dbHelper.deleteAll(DatabaseHelper.TABLE_LOGIN);
                    dbHelper.saveLogin(usernameInput.getText().toString(), "");
                } else {
                    dbHelper.deleteAll(DatabaseHelper.TABLE_LOGIN);
                }
                // Copied into fields because submitLogin and the request builder read userId and
                // password from here rather than from parameters.
                userId = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                String xmlString;
                if (BasePage.isNetworkAvailable(LoginActivity.this)) {
                    // The flag passed to buildLoginRequest is 0 when the user ID exists in the
                    // mobile table's MobileNumber column and 1 otherwise.
                    Cursor recCursor = dbHelper.getRowsWhere(DatabaseHelper.TABLE_MOBILE, "MobileNumber", userId);
                  if (recCursor !=null && recCursor.getCount() > 0) {
                      // The request carries whatever coordinates the location steps have set by
                      // this moment; a fix that arrives later is not sent.
                      xmlString = RequestBuilder.buildLoginRequest(userId, password, deviceModel + "-" + deviceKey, osVersion, appVersion, 0,longitude,latitude);
                  }else {
                      xmlString = RequestBuilder.buildLoginRequest(userId, password, deviceModel + "-" + deviceKey, osVersion, appVersion, 1,longitude,latitude);
                  }
                    recCursor.close();
                    submitLogin(LoginActivity.this, xmlString, "DoLogin");


                } else {

                    // No request is built and no progress dialog is involved when the network
                    // check fails.
                    BasePage.showMessage(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen, which stays in the back stack.
                Intent k = new Intent(LoginActivity.this, MemberRegistration.class);
                startActivity(k);
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen before opening ForgetPwd with request code 1.
                finish();
                Intent f = new Intent(LoginActivity.this, ForgetPwd.class);
                startActivityForResult(f, 1);


            }
        });


        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BaseActivity.websiteUrl in whichever app handles a view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.websiteUrl));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses a progress dialog left by a pending login, so it does not stay attached to a
        // paused screen.
        BasePage.closeProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions field rather than the array passed in, so once fetchLastLocation
        // has narrowed the field, only fine location matters.
        if(BasePage.hasPermissions(this,this.permissions)) {
            fetchLastLocation();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> permissionList) {
        // Tracking restarts only when the granted list has as many entries as the field; for
        // example, one grant is enough for the one-element fine-location array.
        if(permissions.length==permissionList.size()) {
            startLocationTracking(permissions);
        }
    }
}
