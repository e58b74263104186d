package com.solritra.nppmoneytransfer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allmodulelib.AppConstants;
import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.adapter.StateAdapter;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.StateBean;
import com.allmodulelib.beans.SessionData;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.solritra.nppmoneytransfer.adapter.BankSpinnerAdapter;
import com.solritra.nppmoneytransfer.adapter.RecipientAdapter;
import com.solritra.nppmoneytransfer.listener.BeneficiaryListener;
import com.solritra.nppmoneytransfer.model.BankItem;
import com.solritra.nppmoneytransfer.model.Recipient;
import com.solritra.nppmoneytransfer.util.PidXmlParser;

import lib.dialogs.bottom.BottomDialog;
import lib.dialogs.titled.ErrorDialog;
import lib.dialogs.titled.OnButtonClickListener;
import lib.dialogs.titled.SuccessDialog;
import lib.location.tracking.core.LocationHelper;
import lib.location.tracking.core.LocationUpdateListener;
import lib.permissions.chain.callback.PermissionCallback;
import lib.permissions.chain.model.PermissionType;
import lib.permissions.chain.request.PermissionRequest;

import okhttp3.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the BeneficiaryListener handed to RecipientAdapter, so selecting, adding and deleting
 * beneficiaries come back here. It is also the PermissionCallback given to PermissionRequest, so
 * location grants return through onPermissionsGranted.
 */
public class NPPMTSend extends AppCompatActivity implements BeneficiaryListener, PermissionCallback {

    private EditText senderMobileInput;
    private LinearLayout senderInputLayout;
    private LinearLayout senderDetailLayout;
    private Spinner bankSpinner;
    private TextView noRecordsText;
    private BankSpinnerAdapter bankAdapter;
    private ArrayList<BankItem> bankList;
    private Dialog transactionDialog;
    /**
     * Animation type index for the recipient list; the swipe-refresh handler cycles it through 1
     * to 5.
     */
    private int refreshPage = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView senderNameText;
    private TextView senderMobileText;
    private TextView senderLimitText;
    private EditText sendAmountInput;
    private RadioButton impsRadio;
    private RadioButton neftRadio;
    /**
     * Decides what the main submit button sends. At 0 it looks up the sender. A successful lookup
     * sets 1. STCODE 3 from the lookup sets 2, and the next press then verifies the OTP. Network
     * or parse errors set it back to 0.
     */
    private int flowState = 0;
    private EditText otpInput;
    /**
     * Static, so every instance of this activity in the process shares it and it survives the
     * screen being recreated; set from the sender field on each submit press and read by
     * generateOtp.
     */
    static String currentCustomerNo;
    private TextView resendOtpText;
    private LoadingButton submitButton;
    private RecipientAdapter recipientAdapter;
    /**
     * Instance used only to read the state list from the local database in onCreate.
     */
    private BasePage basePage;
    /**
     * Holds the customer saved by the last successful lookup; CUSTOMER_MOBILE, IMPS_STATUS and
     * NEFT_STATUS from it drive the transfer, the charge quote and the delete-OTP requests.
     */
    private PrefsHelper prefsHelper;
    private ArrayList<Recipient> recipients;
    private String logTag = NPPMTSend.class.getSimpleName();
    /**
     * Set by onRecipientSelected and cleared by the send dialog's cancel button;
     * fetchTransactionCharge and submitTransaction dereference it, so they must run only while the
     * send dialog holds a selection.
     */
    private Recipient selectedRecipient;
    private TextView summaryNameText;
    private TextView summaryAccountText;
    private EditText smsPinInput;
    private EditText registrationMobileInput;
    private EditText registrationFirstNameInput;
    private EditText registrationLastNameInput;
    private EditText addressLine1Input;
    private EditText addressLine2Input;
    private EditText addressLine3Input;
    private EditText cityInput;
    private EditText pincodeInput;
    private Spinner stateSpinner;
    private ArrayList<StateBean> stateList;
    private NPPBasePage nppBasePage;
    /**
     * Rebuilt as a new BottomDialog around registrationView each time registration opens, so the
     * field always refers to the latest instance.
     */
    private BottomDialog registrationDialog;
    /**
     * Inflated once in onCreate and reused, so its inputs keep what was typed across openings
     * until the cancel button clears them.
     */
    private View registrationView;
    /**
     * STMSG text of the last accepted charge quote, shown in the confirm message; reset to "" when
     * a quote is refused.
     */
    private String transactionCharge = "";
    private BottomDialog sendMoneyDialog;
    /**
     * Inflated once in onCreate; its amount, PIN, radio and summary views are fields that the
     * transfer code reads and resets.
     */
    private View sendMoneyView;
    private TextView resendDbOtpText;
    private EditText beneficiaryOtpInput;
    /**
     * One BottomDialog variable serves both the add-customer OTP prompt and the delete-beneficiary
     * OTP prompt; whichever opened last is the one dismissed.
     */
    private BottomDialog deleteOtpDialog;
    /**
     * Shared OTP layout; otpMode decides whether its submit verifies a new customer or confirms a
     * deletion, and sendOtpRequest checks whether it is on screen to decide which field gets the
     * returned OTP.
     */
    private View deleteOtpView;
    /**
     * While true, onCreateOptionsMenu hides every menu item; the first successful sender lookup
     * sets it false and rebuilds the menu.
     */
    private boolean noBeneficiaries = true;
    /**
     * 1 means the shared OTP dialog verifies a new customer (NVC request); any other value makes
     * its submit send the delete-beneficiary OTP (NSDBOTP). onBeneficiaryDelete sets 2, enrolment
     * sets 1, success paths and registration cancel set 0.
     */
    private int otpMode = 0;
    /**
     * Request id from onBeneficiaryDelete, sent with the delete OTP submit and resend so the
     * server can match them.
     */
    private String deleteRequestId;
    /**
     * Set true when the shared OTP submit returns STCODE 4; the next lookup that returns STCODE 2
     * then opens the KYC dialog instead of the registration prompt. Registration submit sets it
     * back to false.
     */
    boolean otpBypassed = false;
    /**
     * Reassigned by onCreate and fetchLastKnownLocation; onPermissionsGranted compares its length
     * with the granted list, so it must describe the request last made.
     */
    String[] requiredPermissions;
    /**
     * Created only in fetchLastKnownLocation when no last location exists;
     * requestLocationPermissions dereferences it, so that path must run after the assignment.
     */
    private LocationHelper locationClient;
    private PermissionRequest permissionHelper;
    /**
     * Shared by ActivityCompat.requestPermissions and PermissionRequest;
     * onRequestPermissionsResult answers it by retrying fetchLastKnownLocation.
     */
    private int locationRequestCode = 5000;
    /**
     * Id looked up from kycTypeIds at KYC submit and sent as KYCTYP.
     */
    int kycType;
    /**
     * Kept in a field because the enrolment success dialog's button runs later and needs the
     * mobile that was registered.
     */
    String newSenderMobile;
    Dialog kycDialog;
    Spinner kycStatusSpinner;
    Spinner serviceOptionSpinner;
    /**
     * Maps each KYC option label shown in the spinner to its id string, built from two parallel
     * string arrays.
     */
    HashMap<String, String> kycTypeIds;
    TextView customerNoText;
    TextView kycTypeLabel;
    EditText aadhaarInput;
    LinearLayout captureLayout;
    LinearLayout fingerprintLayout;
    LinearLayout faceLayout;
    /**
     * Package of the capture service chosen in the device spinner; both fingerprint intents are
     * pinned to it with setPackage.
     */
    String selectedPackage = "";
    /**
     * Maps each device label in the service spinner to its package, built from two parallel string
     * arrays in showKycDialog.
     */
    HashMap<String, String> serviceTypeToPackage;
    /**
     * Request code for the service-info step; its result goes to handleRdServiceInfo, which starts
     * the capture step.
     */
    int serviceDiscoveryRequestCode = 7006;
    /**
     * Request code for the fingerprint capture step; its result goes to handlePidDataResult.
     */
    int fingerprintRequestCode = 7000;
    Button kycSubmitButton;
    ImageView fingerprintDoneIcon;
    ImageView faceDoneIcon;
    /**
     * OTPREF returned by the charge quote or by generateOtp; submitTransaction sends the latest
     * one as OTPREF.
     */
    String otpReference = "";
    TextView serviceLabel;
    /**
     * Captured biometric block. It briefly holds the raw XML from the capture app and then its
     * Base64 form. An empty value means no valid capture, and most dialog and result transitions
     * clear it.
     */
    private String pidData = "";
    /**
     * When non-empty, the confirm dialog sends it instead of pidData; each capture path clears it.
     */
    private String faceCaptureData = "";
    private int cameraRequestCode = 102;
    /**
     * Goes into buildPidOptions for the face capture request; the bank spinner replaces it, and
     * this starting value equals the one chosen when bankMode is 1.
     */
    String wadhKey = "mtDVz0PM/HvMAWSkCkjcxW+KhNWk2nfbUhfZwLl2faw=";
    /**
     * Goes into the fingerprint PidOptions built in handleRdServiceInfo; the bank spinner replaces
     * it, and this starting value equals the one chosen when bankMode is 1.
     */
    String wadhKeyAlt = "18f4CEiXeXcfGXvgWA/blxD+w2pw7hfQPY45JMytkPw=";
    int faceRequestCode = 100;
    /**
     * Static, "" until a bank is selected; every request sends it as BNKPP, so requests made
     * before the bank list loads carry an empty value.
     */
    public static String bankPartnerCode = "";
    /**
     * Static gateway id of the selected bank; 1 picks the first pair of wadh values, and 3 hides
     * the capture controls and lets KYC submit without pidData.
     */
    public static int bankMode = 0;

    /**
     * Hashes the string's default-charset bytes and returns the 32-byte digest as Base64 without
     * line breaks, which is always 44 characters ending in one "="; a missing algorithm provider
     * surfaces as NoSuchAlgorithmException, which getPidKey wraps.
     */
    private String sha256Base64(String input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA256");
        byte[] hashBytes = md.digest(input.getBytes());
        return Base64.encodeToString(hashBytes, Base64.NO_WRAP);
    }

    /**
     * Builds a new RecipientAdapter around the shared recipients list and sizes the layout to the
     * screen, so it is called again whenever a lookup fills the list.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view_recycler_view);
        RecyclerView.LayoutManager mLayoutManager;
        // With 1280 dp the list gets three columns, with 900 dp two, and a phone at about 411 dp
        // gets a single-column linear list; the width is read again for each test.
        if (getScreenWidthDp() >= 1200) {
            mLayoutManager = new GridLayoutManager(this, 3);
        } else if (getScreenWidthDp() >= 800) {
            mLayoutManager = new GridLayoutManager(this, 2);
        } else {
            mLayoutManager = new LinearLayoutManager(this);
        }

        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets this activity as its BeneficiaryListener, which is how selection and
        // delete callbacks reach this class.
        recipientAdapter = new RecipientAdapter(this);

        recyclerView.setAdapter(recipientAdapter);

        // Passes the same list object that lookups and deletions fill, so later changes to
        // recipients feed the adapter through clearRecipients and setRecipients.
        recipientAdapter.setRecipients(recipients);
        recipientAdapter.enableAnimation();
        recipientAdapter.resetAnimation();

        // Same view id that onCreate already looked up; looked up again so the refresh listener
        // below is attached to the current view.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_recycler_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow);
        // Refreshing does not reload data: after two seconds it only switches the list animation
        // type and stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the animation type between 1 and 5: at 5 the counter resets to 0
                        // and the increment makes it 1, otherwise 3 becomes 4 and so on.
                        if (refreshPage > 4) {
                            refreshPage = 0;
                        }
                        refreshPage++;
                        recipientAdapter.setAnimationType(refreshPage);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Handles the fingerprint capture result. It reads PID_DATA, asks PidXmlParser for an error
     * code and detail, and on code "0" replaces pidData with its Base64 form and shows the
     * fingerprint tick. Any failure clears both capture fields and shows a toast.
     */
    private void handlePidDataResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            pidData = extras.getString("PID_DATA", "");
            // A capture app that returns no PID_DATA leaves pidData empty, so the KYC submit check
            // will still refuse to proceed.
            if (pidData.isEmpty()) {
                BasePage.showToastMessage(this, "Empty data capture , please try again", R.drawable.error);
                return;
            }
            // A null Pair means the XML could not be parsed; that case is handled in the else
            // branch below.
            Pair<String, String> result = PidXmlParser.parse(pidData);
            if (result != null) {
                String errorCode = result.first;
                String errorDetail = result.second;
                // Any code other than "0" is a capture failure: the ticks are hidden and the
                // fields cleared so a stale capture cannot be submitted, and the parser's detail
                // text is shown.
                if (!"0".equals(errorCode)) {
                    if (faceDoneIcon != null)
                        faceDoneIcon.setVisibility(View.GONE);
                    if (fingerprintDoneIcon != null)
                        fingerprintDoneIcon.setVisibility(View.GONE);
                    pidData = "";
                    faceCaptureData = "";
                    BasePage.showToastMessage(this, errorDetail, R.drawable.error);
                } else {
                    // The eKYC request carries latitude and longitude, so a missing value triggers
                    // a location lookup now, before the user submits.
                    if (SessionData.getLatitude().equals("") || SessionData.getLongitude().equals("")) {
                        fetchLastKnownLocation();
                    }
                    try {
                        // Base64 keeps the XML from breaking the MRREQ body it is pasted into; for
                        // example the bytes of "abc" become "YWJj". If the charset were refused,
                        // pidData would keep the raw XML.
                        pidData = Base64.encodeToString(pidData.getBytes("UTF-8"), Base64.NO_WRAP);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The tick is shown only when the encoded block is non-empty, which matches
                    // the check the KYC submit button makes.
                    if (!pidData.isEmpty()) {
                        if (fingerprintDoneIcon != null) {
                            fingerprintDoneIcon.setVisibility(View.VISIBLE);
                        }
                    }

                }
            } else {
                // Parse failure: same reset as a non-zero error code, with a fixed message.
                if (faceDoneIcon != null)
                    faceDoneIcon.setVisibility(View.GONE);
                if (fingerprintDoneIcon != null)
                    fingerprintDoneIcon.setVisibility(View.GONE);
                pidData = "";
                faceCaptureData = "";
                BasePage.showToastMessage(this, "Failed to parse XML Data", R.drawable.error);
            }
        }
    }

    /**
     * Second step of fingerprint capture. It reads the service info result and stops on a NOTREADY
     * status. Otherwise it builds PidOptions carrying wadhKeyAlt and any additional_info from the
     * device info, then starts the capture intent for selectedPackage with fingerprintRequestCode.
     */
    private void handleRdServiceInfo(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String deviceInfoXml = "";
            // Logs both extras with an empty tag so the raw device and service XML can be
            // inspected.
            Log.i("", "onRDServiceInfoResponse: Device Info: \n"
                    + "Device = " + extras.getString("DEVICE_INFO", "")
                    + "\nRDService = " + extras.getString("RD_SERVICE_INFO", ""));
            String rdResponse = extras.getString("RD_SERVICE_INFO", "");

            // A service reporting NOTREADY means the device cannot capture, so the flow ends with
            // a toast and no capture intent.
            if (rdResponse != null && rdResponse.contains("NOTREADY")) {
                BasePage.showToastMessage(this, "YOUR DEVICE IS NOT CONNECTED" + ".or Other error Display", R.drawable.error);
                return;
            } else {
                // An empty service info string ends the flow with a generic toast.
                String rdSerXml = extras.getString("RD_SERVICE_INFO", "");
                if (rdSerXml != null && !rdSerXml.isEmpty()) {
                    try {
                        // Capture intent for the same package that answered the info request, so
                        // capture goes to the device the user chose.
                        String action = "in.gov.uidai.rdservice.fp.CAPTURE";
                        Intent intent = new Intent(action);
                        intent.setPackage(selectedPackage);
                        this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        try {
                            String deviceInfo = extras.getString("DEVICE_INFO", "");
                            // Takes the text between the tags: for "<x><additional_info><P
                            // a=\"1\"/></additional_info></x>" it keeps "<P a=\"1\"/>", which is
                            // then put inside CustOpts.
                            if (deviceInfo.contains("<additional_info>")) {
                                String separator = "<additional_info>";
                                int startIndex = deviceInfo.indexOf(separator);
                                deviceInfoXml = deviceInfo.substring(startIndex + separator.length());

                                separator = "</additional_info>";
                                int endIndex = deviceInfoXml.indexOf(separator);
                                // If the closing tag is missing, indexOf returns -1 and substring
                                // throws; the catch leaves deviceInfoXml holding everything after
                                // the opening tag.
                                deviceInfoXml = deviceInfoXml.substring(0, endIndex);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Requests one fingerprint capture and carries wadhKeyAlt, which depends
                        // on the selected bank; when the device info has no additional_info,
                        // CustOpts is sent empty.
                        String pidOptionsXml = "<PidOptions ver=\"1.0\">"
                                + "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" wadh=\"" + wadhKeyAlt + "\" posh=\"UNKNOWN\" env=\"P\" />"
                                + "<CustOpts>"
                                + deviceInfoXml
                                + "</CustOpts>"
                                + "</PidOptions>";

                        try {
                            intent.putExtra("PID_OPTIONS", pidOptionsXml);
                            intent.setPackage(selectedPackage);
                            // The result comes back in onActivityResult under
                            // fingerprintRequestCode and goes to handlePidDataResult.
                            startActivityForResult(intent, fingerprintRequestCode);
                        } catch (ActivityNotFoundException un) {
                            un.printStackTrace();
                            // No activity in selectedPackage handles the capture action, for
                            // example when the chosen device's app is not installed.
                            BasePage.showToastMessage(this, "Device not found", R.drawable.error);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    BasePage.showToastMessage(this, "Other error Display", R.drawable.error);

                }
            }
        }
    }

    /**
     * Handles the face capture result. The raw reply comes in the "response" extra and is checked
     * with the same parser as fingerprints. On code "0" it is Base64-encoded into pidData and the
     * face tick is shown, so the KYC submit treats face and fingerprint captures alike.
     */
    private void handleFaceCaptureResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The face app uses a different extra key from the fingerprint app's PID_DATA.
            pidData = extras.getString("response", "");
            if (pidData.isEmpty()) {
                BasePage.showToastMessage(this, "Empty data capture , please try again", R.drawable.error);
                return;
            }
            Pair<String, String> result = PidXmlParser.parse(pidData);
            if (result != null) {
                String errorCode = result.first;
                String errorDetail = result.second;
                // On failure only pidData is cleared and the ticks are left as they are;
                // showKycDialog and the capture click handlers hide them before each new attempt.
                if (!"0".equals(errorCode)) {
                    pidData = "";
                    BasePage.showToastMessage(this, errorDetail, R.drawable.error);
                } else {
                    // Same location check as the fingerprint path, since the eKYC request sends
                    // coordinates.
                    if (SessionData.getLatitude().isEmpty() || SessionData.getLongitude().isEmpty()) {
                        fetchLastKnownLocation();
                    }
                    try {
                        pidData = Base64.encodeToString(pidData.getBytes("UTF-8"), Base64.NO_WRAP);
                        // faceDoneIcon is dereferenced without a null check, so this path relies
                        // on showKycDialog having bound it first.
                        faceDoneIcon.setVisibility(View.VISIBLE);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                pidData = "";
                BasePage.showToastMessage(this, "Failed to parse XML Data", R.drawable.error);
            }
        }
    }

    /**
     * Without the permissions it asks through PermissionRequest, whose grant comes back to
     * onPermissionsGranted and calls this again. With them, and with location enabled, it starts
     * updates and stores the first fix in SessionData. If location is off, nothing happens and
     * SessionData stays empty.
     */
    private void requestLocationPermissions(String[] permissions) {
        if (!BasePage.hasPermissions(NPPMTSend.this, permissions)) {
            PermissionRequest.Builder builder = PermissionRequest.builder()
                    .setActivity(this)
                    .setRequestCode(locationRequestCode)
                    .setCallback(this)
                    .setPermissionType(PermissionType.LOCATION);
            // Text PermissionRequest shows when a rationale is needed before asking again.
            builder.setRationaleMessage("Permissions are required for app to work properly");
            permissionHelper = builder.build();
            permissionHelper.request();
        } else {
            if (locationClient.isLocationEnabled()) {

                locationClient.setUpdateMode(1);
                locationClient.startLocationUpdates(new LocationUpdateListener() {
                    @Override
                    public void onError(String string) {
                    }

                    @Override
                    public void onLocationChanged(Location location) {

                        SessionData.setLatitude(String.valueOf(location.getLatitude()));
                        SessionData.setLongitude(String.valueOf(location.getLongitude()));
                        SessionData.setAccuracy(String.valueOf(location.getAccuracy()));
                        locationClient.stopLocationUpdates();

                    }
                });
            }
        }
    }

    /**
     * Sends the eKYC request with the typed identity number, customer number, KYC type, captured
     * pidData and current location. On STCODE 0 it closes the KYC dialog and opens the
     * registration prompt with the customer number filled in. Any other code shows the server's
     * message.
     */
    private void sendEkycRequest(String adrNo, String customerNo, int kyctype) {
        // Only customerNo and adrNo are HTML-encoded. pidData is Base64, so it contains only
        // letters, digits, "+", "/" and "=" and cannot break the XML.
        String requestXml = "<MRREQ>"
                + "<REQTYPE>NCEKYC</REQTYPE>"
                + "<MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO>"
                + "<SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD>"
                + "<CUSTOMERNO>" + TextUtils.htmlEncode(customerNo) + "</CUSTOMERNO>"
                + "<ADRNO>" + TextUtils.htmlEncode(adrNo) + "</ADRNO>"
                + "<PID>" + pidData + "</PID>"
                + "<KYCTYP>" + kyctype + "</KYCTYP>"
                + "<LT>" + SessionData.getLatitude() + "</LT>"
                + "<LG>" + SessionData.getLongitude() + "</LG>"
                + "<GAC>" + SessionData.getAccuracy() + "</GAC>"
                + "<BNKPP>" + bankPartnerCode + "</BNKPP>"
                + "</MRREQ>";

        // Wraps the MRREQ body in the SOAP envelope for the named service method; the method name
        // must match the one the server exposes.
        requestXml = BasePage.buildSoapRequest(requestXml, "NPP_CustomerEKYC");

        BasePage.showProgressDialog(NPPMTSend.this);

        String baseUrl = AppSettings.getBaseUrl();
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestXml.getBytes());
        request.setTag("NPP_CustomerEKYC");
        request.setPriority(Priority.HIGH);

        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                BasePage.closeProgressDialog();
                // A non-zero error code comes with a body worth logging; otherwise only the detail
                // is logged. Either way the user sees the common error and flowState goes back to
                // 0.
                if (error.getErrorCode() != 0) {
                    Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                    Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                } else {
                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                }

                nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                flowState = 0;
            }

            @Override
            public void onResponse(String response) {
                BasePage.closeProgressDialog();
                // An empty reply does nothing beyond closing the progress dialog above.
                if (!response.isEmpty()) {
                    try {
                        // The SOAP reply carries JSON inside it, so the text from the first "{"
                        // through the last "}" is parsed: in "ab{x}cd" the indexes are 2 and 4,
                        // the end becomes 5, and substring(2, 5) gives "{x}". With no "{",
                        // substring throws and the catch shows the common error.
                        int startIndex = response.indexOf("{");
                        int endIndex = response.lastIndexOf("}") + 1;

                        String jsonResponse = response.substring(startIndex, endIndex);
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d(logTag, "" + jsonObject);

                        JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                        int statusCode = responseObject.getInt("STCODE");

                        // Success: hide the keyboard, close the KYC dialog and open registration
                        // so the verified customer can be enrolled.
                        if (statusCode == 0) {

                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            if (kycDialog != null)
                                kycDialog.dismiss();
                            // Prefills the registration mobile with the customer number that was
                            // just verified.
                            registrationMobileInput.setText(customerNo);
                            BottomDialog.Builder builder = new BottomDialog.Builder(NPPMTSend.this);
                            builder.setTitle(getResources().getString(R.string.ntd_registration));
                            builder.setIcon(AppSettings.getAppIcon());
                            builder.setCancelable(false);
                            builder.setCustomView(registrationView);
                            registrationDialog = builder.build();
                            registrationDialog.show();

                        } else {
                            nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                        flowState = 0;
                    }
                }
            }
        });
    }

    /**
     * Looks up the sender by mobile and branches on STCODE. Code 0 saves the customer, adds
     * recipients and shows the detail layout. Code 2 leads to registration, or to KYC after an OTP
     * bypass. Code 3 asks for an OTP, code 4 opens KYC, and any other code returns to the input
     * layout. Recipients are appended without clearing the list, so callers that re-fetch must
     * clear it first, as the add-recipient result does.
     */
    private void fetchCustomerDetails(String mobile) {
        // NCSL request for this mobile and the current bankPartnerCode, built by RequestBuilder.
        String requestXml = RequestBuilder.buildCustomerRequest("NCSL", mobile, bankPartnerCode);

        requestXml = BasePage.buildSoapRequest(requestXml, "NPP_CustomerLogin");

        String baseUrl = AppSettings.getBaseUrl();
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestXml.getBytes());
        request.setTag("NPP_CustomerLogin");
        request.setPriority(Priority.HIGH);

        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {

                if (error.getErrorCode() != 0) {
                    Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                    Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                } else {
                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                }
                // Marks the submit button failed so the user can press it again from flowState 0.
                submitButton.loadingFailed();
                nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                flowState = 0;
            }

            @Override
            public void onResponse(String response) {
                // An empty reply leaves the button in its loading state, because no branch below
                // runs.
                if (!response.isEmpty()) {
                    try {
                        int startIndex = response.indexOf("{");
                        int endIndex = response.lastIndexOf("}") + 1;

                        String jsonResponse = response.substring(startIndex, endIndex);
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d(logTag, "" + jsonObject);

                        JSONObject responseObject = jsonObject.getJSONObject("MRRESP");

                        int statusCode = responseObject.getInt("STCODE");

                        if (statusCode == 0) {
                            submitButton.loadingSuccessful();
                            // Shows the success state for two seconds before the button returns to
                            // normal.
                            submitButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.reset();
                                }
                            }, 2000);

                            // Any further press in state 1 does not repeat the lookup.
                            flowState = 1;

                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            // Here STMSG is an object holding the customer, whereas in failure
                            // branches it is a message string.
                            JSONObject stmsg = responseObject.getJSONObject("STMSG");
                            int customerNo = stmsg.getInt("CNO");
                            String customerName = stmsg.getString("CNM");
                            String customerMobile = stmsg.getString("CMNO");
                            String remainingLimit = stmsg.getString("LIMIT");
                            String rvc = stmsg.getString("RVC");
                            int custImpsMode = stmsg.getInt("IMPS");
                            int custNeftMode = stmsg.getInt("NEFT");
                            int custLocation = stmsg.getInt("LOCATION");

                            // Saves the customer so later transfer, charge and delete-OTP requests
                            // can read the mobile and the IMPS and NEFT flags without another
                            // lookup.
                            prefsHelper.saveCustomer(customerNo, customerMobile, customerName, remainingLimit, rvc, custImpsMode, custNeftMode, custLocation);

                            senderNameText.setText(customerName);
                            senderMobileText.setText(customerMobile);
                            senderLimitText.setText(remainingLimit);

                            // RECP can be an array, a single object, or absent. When it is absent,
                            // the list visibility and adapter are left as they were.
                            if (stmsg.has("RECP")) {
                                Object recpObject = stmsg.get("RECP");
                                if (recpObject instanceof JSONArray) {
                                    JSONArray recipientArray = stmsg.getJSONArray("RECP");
                                    for (int i = 0; i < recipientArray.length(); i++) {
                                        JSONObject recipientObject = recipientArray.getJSONObject(i);
                                        Recipient recipient = new Recipient();
                                        recipient.setRecipientNo(recipientObject.getString("RNO"));
                                        recipient.setRecipientId(recipientObject.getString("RID"));
                                        recipient.setRecipientName(recipientObject.getString("RNM"));
                                        recipient.setRecipientMobile(recipientObject.getString("RMNO"));
                                        recipient.setBankName(recipientObject.getString("RBNM"));
                                        recipient.setIfsc(recipientObject.getString("RIFSC"));
                                        recipient.setAccountNo(recipientObject.getString("RACNO"));
                                        recipient.setAccountStatus(recipientObject.getInt("ASTATUS"));
                                        // Appends to the shared list; a repeat lookup without
                                        // clearing would show each recipient twice.
                                        recipients.add(recipient);
                                    }
                                } else if (recpObject instanceof JSONObject) {
                                    JSONObject recipientObject = stmsg.getJSONObject("RECP");
                                    Recipient recipient = new Recipient();
                                    recipient.setRecipientNo(recipientObject.getString("RNO"));
                                    recipient.setRecipientId(recipientObject.getString("RID"));
                                    recipient.setRecipientName(recipientObject.getString("RNM"));
                                    recipient.setRecipientMobile(recipientObject.getString("RMNO"));
                                    recipient.setBankName(recipientObject.getString("RBNM"));
                                    recipient.setIfsc(recipientObject.getString("RIFSC"));
                                    recipient.setAccountNo(recipientObject.getString("RACNO"));
                                    recipient.setAccountStatus(recipientObject.getInt("ASTATUS"));
                                    recipients.add(recipient);
                                }
                                // No recipients shows the empty text; otherwise a fresh adapter is
                                // built, since setupRecyclerView creates one each call.
                                if (recipients == null || recipients.isEmpty()) {
                                    noRecordsText.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                } else {
                                    noRecordsText.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    setupRecyclerView();
                                }
                            }

                            // Reveals the add-beneficiary menu now that a sender is loaded;
                            // invalidateOptionsMenu makes onCreateOptionsMenu run again.
                            noBeneficiaries = false;
                            invalidateOptionsMenu();

                            senderInputLayout.setVisibility(View.GONE);
                            senderDetailLayout.setVisibility(View.VISIBLE);
                        } else if (statusCode == 2) {
                            if (!otpBypassed) {
                                submitButton.loadingFailed();
                                ErrorDialog dialog = new ErrorDialog(NPPMTSend.this);
                                dialog.setTitle(AppSettings.getAppTitle());
                                dialog.setMessage(responseObject.getString("STMSG"));
                                dialog.setHeaderColor(R.color.dialogErrorBackgroundColor);
                                dialog.setIcon(R.drawable.ic_dialog_error, R.color.white);
                                dialog.setCancelable(true);
                                dialog.setButtonText(getString(R.string.dialog_ok_button));
                                dialog.setButtonColor(R.color.dialogErrorBackgroundColor);
                                dialog.setButtonText(getString(R.string.dialog_ok_button));
                                // Registration opens only after the user acknowledges the server
                                // message, with the looked-up mobile filled in.
                                dialog.setButtonClickListener(new OnButtonClickListener() {
                                    @Override
                                    public void onClick() {

                                        registrationMobileInput.setText(mobile);
                                        BottomDialog.Builder builder = new BottomDialog.Builder(NPPMTSend.this);
                                        builder.setTitle(getResources().getString(R.string.ntd_registration));
                                        builder.setIcon(AppSettings.getAppIcon());
                                        builder.setCancelable(false);
                                        builder.setCustomView(registrationView);
                                        registrationDialog = builder.build();
                                        registrationDialog.show();
                                    }
                                });
                                dialog.show();
                            } else {
                                submitButton.cancelLoading();
                                showKycDialog(mobile);
                            }
                        } else if(statusCode == 3){
                            otpInput.setVisibility(View.VISIBLE);
                            resendOtpText.setVisibility(View.VISIBLE);
                            flowState = 2;
                            nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                            String requestXml = RequestBuilder.buildCustomerRequest("NRCOTP", senderMobileInput.getText().toString(), bankPartnerCode);
                            requestXml = BasePage.buildSoapRequest(requestXml, "NPP_ResendCOTP");
                            sendOtpRequest(requestXml, "NTD_ResendCOTP");
                            submitButton.loadingFailed();
                        }else if (statusCode == 4) {
                            submitButton.cancelLoading();
                            showKycDialog(mobile);
                        } else {
                            submitButton.loadingFailed();
                            nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                            senderInputLayout.setVisibility(View.VISIBLE);
                            senderDetailLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        submitButton.loadingFailed();
                        e.printStackTrace();
                        nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                        flowState = 0;
                    }
                }
            }
        });
    }

    /**
     * Sends the final transfer with amount, mode, OTP, the captured block and the OTPREF from the
     * charge quote, using a client with three-minute timeouts. On STCODE 0 it closes both dialogs,
     * updates balance, discount, outstanding and limit, and resets the send form.
     */
    private void submitTransaction(String amount, int trxnMode, String otp, String pidData) {
        try {
            // Stops only when all three location values are empty; it then tries to fill them and
            // returns, so the user must press submit again.
            if (SessionData.getLongitude().isEmpty() && SessionData.getLatitude().isEmpty() && SessionData.getAccuracy().isEmpty()) {
                fetchLastKnownLocation();
                return;
            } else {
                BasePage.showProgressDialog(NPPMTSend.this);
                // Amount and OTP are HTML-encoded because they come from user input; KYCTYPE is
                // always 2 and OTPREF is the reference from fetchTransactionCharge or a later
                // generateOtp.
                String requestXml = "<MRREQ>"
                        + "<REQTYPE>NTR</REQTYPE>"
                        + "<MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO>"
                        + "<SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD>"
                        + "<CM>" + prefsHelper.getString(PrefsHelper.CUSTOMER_MOBILE, "") + "</CM>"
                        + "<RNO>" + selectedRecipient.getRecipientNo() + "</RNO>"
                        + "<AMT>" + TextUtils.htmlEncode(amount) + "</AMT>"
                        + "<MODE>" + trxnMode + "</MODE>"
                        + "<LG>" + SessionData.getLongitude() + "</LG>"
                        + "<LT>" + SessionData.getLatitude() + "</LT>"
                        + "<GAC>" + SessionData.getAccuracy() + "</GAC>"
                        + "<PID>" + pidData + "</PID>"
                        + "<OTPREF>" + otpReference + "</OTPREF>"
                        + "<OTP>" + TextUtils.htmlEncode(otp) + "</OTP>"
                        + "<KYCTYPE>" + 2 + "</KYCTYPE>"
                        + "<BNKPP>" + bankPartnerCode + "</BNKPP>"
                        + "</MRREQ>";

                requestXml = BasePage.buildSoapRequest(requestXml, "NPP_TransactionRequest");

                // A dedicated client with three-minute connect, read and write timeouts replaces
                // the default one for this request alone.
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.connectTimeout(3, TimeUnit.MINUTES);
                builder.readTimeout(3, TimeUnit.MINUTES);
                builder.writeTimeout(3, TimeUnit.MINUTES);
                OkHttpClient okHttpClient = builder.build();

                String baseUrl = AppSettings.getBaseUrl();
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(requestXml.getBytes());
                request.setTag("NSDL_TransactionRequest");
                request.setPriority(Priority.HIGH);
                request.setOkHttpClient(okHttpClient);

                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                            Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                            Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                        }
                        BasePage.closeProgressDialog();
                        nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty reply leaves the progress dialog open, because it is closed
                        // only inside the parse block or by onError.
                        if (!response.isEmpty()) {
                            try {
                                int startIndex = response.indexOf("{");
                                int endIndex = response.lastIndexOf("}") + 1;

                                String jsonResponse = response.substring(startIndex, endIndex);
                                JSONObject jsonObject = new JSONObject(jsonResponse);
                                Log.d(logTag, "" + jsonObject);

                                JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                                int statusCode = responseObject.getInt("STCODE");
                                // Closed after parsing succeeds, so a parse exception relies on
                                // the catch to close it.
                                BasePage.closeProgressDialog();
                                // Success clears the send form and restores IMPS as the default
                                // mode for the next transfer.
                                if (statusCode == 0) {
                                    sendMoneyDialog.dismiss();
                                    nppBasePage.showSuccessDialog(NPPMTSend.this, responseObject.getString("STMSG"));

                                    // Keeps the session's money figures in step with the server
                                    // after the debit; refreshBalance below updates the shown
                                    // balance.
                                    SessionData.setBalance(responseObject.getString("BALANCE"));
                                    SessionData.setDiscount(responseObject.getString("DISCOUNT"));
                                    SessionData.setOutstanding(responseObject.getString("OS"));

                                    senderLimitText.setText(responseObject.getString("LIMIT"));
                                    summaryNameText.setText("");
                                    summaryAccountText.setText("");
                                    impsRadio.setChecked(true);
                                    sendAmountInput.setText("");
                                    smsPinInput.setText("");
                                    BasePage.refreshBalance(NPPMTSend.this);
                                    if (transactionDialog != null && transactionDialog.isShowing()) {
                                        transactionDialog.dismiss();
                                    }
                                } else {
                                    // A refused transfer keeps both dialogs open so the user can
                                    // correct the OTP and submit again.
                                    nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.closeProgressDialog();
                                nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BasePage.closeProgressDialog();
            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * Loads the bank gateways into the bank spinner. With no network nothing is sent, and the
     * spinner stays empty, which leaves bankPartnerCode at "".
     */
    private void loadBankList() {
        if (BasePage.isNetworkAvailable(NPPMTSend.this)) {
            BasePage.showProgressDialog(NPPMTSend.this);
            String requestXml = "<MRREQ>"
                    + "<REQTYPE>DMRBGL</REQTYPE>"
                    + "<MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO>"
                    + "<SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD>"
                    + "<BNKPP>" + bankPartnerCode + "</BNKPP>"
                    + "</MRREQ>";

            requestXml = BasePage.buildSoapRequest(requestXml, "NPP_BankGatewayList");

            String baseUrl = AppSettings.getBaseUrl();
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(requestXml.getBytes());
            request.setTag("NPP_BankGatewayList");
            request.setPriority(Priority.HIGH);

            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    if (error.getErrorCode() != 0) {
                        Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                        Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                        Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                    } else {
                        Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                    }
                    BasePage.closeProgressDialog();
                    BasePage.showToastMessage(NPPMTSend.this, getResources().getString(R.string.common_error), R.drawable.error);
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {
                            BasePage.closeProgressDialog();
                            int startIndex = response.indexOf("{");
                            int endIndex = response.lastIndexOf("}") + 1;

                            String jsonResponse = response.substring(startIndex, endIndex);
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            Log.d(logTag, "" + jsonObject);

                            JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                            int statusCode = responseObject.getInt("STCODE");
                            if (statusCode == 0) {
                                // Cleared only on success, so a failed reload keeps the old
                                // entries.
                                bankList.clear();
                                Object stmsgObject = responseObject.get("STMSG");
                                // STMSG is an array for several gateways and a single object for
                                // one; both become BankItem entries.
                                if (stmsgObject instanceof JSONArray) {
                                    JSONArray bankArray = responseObject.getJSONArray("STMSG");
                                    for (int i = 0; i < bankArray.length(); i++) {
                                        JSONObject bankObject = bankArray.getJSONObject(i);
                                        BankItem bankItem = new BankItem();
                                        bankItem.setGatewayId(bankObject.getInt("GTID"));
                                        bankItem.setGatewayName(bankObject.getString("GTNAME"));
                                        bankItem.setApiGateway(bankObject.getString("APIGN"));
                                        bankList.add(bankItem);
                                    }
                                } else if (stmsgObject instanceof JSONObject) {
                                    JSONObject bankObject = responseObject.getJSONObject("STMSG");
                                    BankItem bankItem = new BankItem();
                                    bankItem.setGatewayId(bankObject.getInt("GTID"));
                                    bankItem.setGatewayName(bankObject.getString("GTNAME"));
                                    bankItem.setApiGateway(bankObject.getString("APIGN"));
                                    bankList.add(bankItem);
                                }
                                // Setting a new adapter makes the spinner report its selection,
                                // which fills bankPartnerCode, bankMode and both wadh values
                                // through the listener set in onCreate.
                                bankAdapter = new BankSpinnerAdapter(NPPMTSend.this, R.layout.spinner_item_row, bankList);
                                bankSpinner.setAdapter(bankAdapter);
                            } else {
                                BasePage.showToastMessage(NPPMTSend.this, responseObject.getString("STMSG"), R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.showToastMessage(NPPMTSend.this, getResources().getString(R.string.common_error), R.drawable.error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for a new transaction OTP for currentCustomerNo, the mobile from the last submit press,
     * with the current location. On STCODE 0 it replaces otpReference so the next
     * submitTransaction sends the newest reference.
     */
    private void generateOtp() {
        String requestXml = "<MRREQ>"
                + "<REQTYPE>NGO</REQTYPE>"
                + "<MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO>"
                + "<SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD>"
                + "<CUSTOMERNO>" + TextUtils.htmlEncode(currentCustomerNo) + "</CUSTOMERNO>"
                + "<LT>" + SessionData.getLatitude() + "</LT>"
                + "<LG>" + SessionData.getLongitude() + "</LG>"
                + "<GAC>" + SessionData.getAccuracy() + "</GAC>"
                + "<BNKPP>" + bankPartnerCode + "</BNKPP>"
                + "</MRREQ>";

        requestXml = BasePage.buildSoapRequest(requestXml, "NPP_GenerateOTP");

        BasePage.showProgressDialog(NPPMTSend.this);

        String baseUrl = AppSettings.getBaseUrl();
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestXml.getBytes());
        request.setTag("NPP_GenerateOTP");
        request.setPriority(Priority.HIGH);

        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                BasePage.closeProgressDialog();
                if (error.getErrorCode() != 0) {
                    Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                    Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                } else {
                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                }

                nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                flowState = 0;
            }

            @Override
            public void onResponse(String response) {
                BasePage.closeProgressDialog();
                if (!response.isEmpty()) {
                    try {
                        int startIndex = response.indexOf("{");
                        int endIndex = response.lastIndexOf("}") + 1;

                        String jsonResponse = response.substring(startIndex, endIndex);
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d(logTag, "" + jsonObject);

                        JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                        int statusCode = responseObject.getInt("STCODE");

                        if (statusCode == 0) {

                            otpReference = responseObject.getString("OTPREF");
                            nppBasePage.showSuccessDialog(NPPMTSend.this, responseObject.getString("STMSG"));

                        } else {
                            nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                        flowState = 0;
                    }
                }
            }
        });
    }

    /**
     * Builds a new confirm dialog holding the quote message and an OTP field. Submit calls
     * submitTransaction with the typed OTP, the resend link calls generateOtp, and cancel closes
     * the dialog. Amount and mode are captured from the quote so the transfer matches what was
     * shown.
     */
    private void showTransactionConfirmDialog(String message, String amount, int trxnMode) {
        try {

            transactionDialog = new Dialog(this);
            // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before
            // setContentView.
            transactionDialog.requestWindowFeature(1);
            transactionDialog.setContentView(R.layout.npp_trnconf_dialog);

            Button btnSubmit = transactionDialog.findViewById(R.id.btnSubmit);
            Button btnClose = transactionDialog.findViewById(R.id.btn_cancel);
            EditText otp_edit = transactionDialog.findViewById(R.id.et_otp);
            TextView txtMsg = transactionDialog.findViewById(R.id.txt_msg);
            TextView tv_resendOTP = transactionDialog.findViewById(R.id.txt_resendotp);


            txtMsg.setText(message);


            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends faceCaptureData when it holds a value, otherwise pidData.
                    submitTransaction(amount, trxnMode, otp_edit.getText().toString().trim(), faceCaptureData.isEmpty() ? pidData : faceCaptureData);
                }
            });

            tv_resendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    generateOtp();
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    transactionDialog.dismiss();
                }
            });

            btnClose.setVisibility(View.VISIBLE);
            // Not cancelable, so it closes only through its cancel button or a successful
            // transfer.
            transactionDialog.setCancelable(false);
            transactionDialog.show();

        } catch (ClassCastException e) {
            e.printStackTrace();
            BasePage.showToastMessage(NPPMTSend.this, getResources().getString(R.string.error_occured), R.drawable.error);

        }
    }

    /**
     * Asks the server for the charge on this amount and mode for the selected recipient. On STCODE
     * 0 it stores the charge and OTPREF and opens the confirm dialog with a summary. Any other
     * code shows the server's message and clears the stored charge.
     */
    private void fetchTransactionCharge(String amount, int trxnMode) {
        // Closes a KYC dialog that may still be open so it does not sit over the confirm dialog.
        if (kycDialog != null && kycDialog.isShowing())
            kycDialog.dismiss();
        try {
            // Needs all three location values; if any one is missing it tries to fill them and
            // returns without a request.
            if (SessionData.getLongitude().isEmpty() || SessionData.getLatitude().isEmpty() || SessionData.getAccuracy().isEmpty()) {
                fetchLastKnownLocation();
                return;
            } else {
                BasePage.showProgressDialog(NPPMTSend.this);
                String requestXml = RequestBuilder.buildChargeRequest("NGTC", amount, trxnMode, prefsHelper.getString(PrefsHelper.CUSTOMER_MOBILE, ""), selectedRecipient.getRecipientNo(), SessionData.getLongitude(), SessionData.getLatitude(), SessionData.getAccuracy(), bankPartnerCode);

                requestXml = BasePage.buildSoapRequest(requestXml, "NPP_GetTransactionCharge");

                String baseUrl = AppSettings.getBaseUrl();
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(requestXml.getBytes());
                request.setTag("NPP_GetTransactionCharge");
                request.setPriority(Priority.HIGH);

                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                            Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                            Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                        }
                        BasePage.closeProgressDialog();
                        nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        if (!response.isEmpty()) {
                            try {
                                int startIndex = response.indexOf("{");
                                int endIndex = response.lastIndexOf("}") + 1;

                                String jsonResponse = response.substring(startIndex, endIndex);
                                JSONObject jsonObject = new JSONObject(jsonResponse);
                                Log.d(logTag, "" + jsonObject);

                                JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                                int statusCode = responseObject.getInt("STCODE");
                                BasePage.closeProgressDialog();
                                if (statusCode == 0) {
                                    // The mode comes from the send dialog's radio buttons: 1 for
                                    // IMPS, anything else for NEFT. So mode 2 shows "NEFT".
                                    String modeType = trxnMode == 1 ? "IMPS" : "NEFT";
                                    transactionCharge = responseObject.getString("STMSG");

                                    // Stored here and sent later as OTPREF by submitTransaction.
                                    otpReference = responseObject.getString("OTPREF");
                                    String message = "Recpient Name : " + selectedRecipient.getRecipientName()
                                            + "\nBank Name : " + selectedRecipient.getBankName()
                                            + "\nA/c no : " + selectedRecipient.getAccountNo()
                                            + "\nMobile No : " + selectedRecipient.getRecipientMobile()
                                            + "\nAmount : " + amount
                                            + "\nTrnMode : " + modeType
                                            + "\nCharge : " + transactionCharge;
                                    showTransactionConfirmDialog(message, amount, trxnMode);
                                } else {
                                    nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                                    transactionCharge = "";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.closeProgressDialog();
                                nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Failures while building the request close the progress dialog without showing a
            // message.
            BasePage.closeProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new KYC dialog each time for the given customer number. It fills the KYC-type and
     * device spinners from parallel string arrays and wires face capture, fingerprint capture and
     * submit. Both capture fields are cleared first, so an earlier capture cannot be reused.
     */
    private void showKycDialog(String custNo) {
        pidData = "";
        faceCaptureData = "";
        kycDialog = new Dialog(this, R.style.DialogSlideAnim);
        kycDialog.requestWindowFeature(1);
        kycDialog.setContentView(R.layout.npp_kyc_dialog_layout);
        kycDialog.setCancelable(true);
        // Activity-private preferences where the device spinner saves the chosen package.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        customerNoText = kycDialog.findViewById(R.id.edt_cus_no);
        aadhaarInput = kycDialog.findViewById(R.id.edt_aadhaarcard_no);
        fingerprintLayout = kycDialog.findViewById(R.id.ll_capture_finger);
        faceLayout = kycDialog.findViewById(R.id.ll_capture_face);
        fingerprintDoneIcon = kycDialog.findViewById(R.id.iv_done_finger);
        faceDoneIcon = kycDialog.findViewById(R.id.iv_done_face);
        serviceLabel = kycDialog.findViewById(R.id.tv_txt_service);
        kycSubmitButton = kycDialog.findViewById(R.id.submitBtn);
        kycStatusSpinner = kycDialog.findViewById(R.id.kyc_status);
        serviceOptionSpinner = kycDialog.findViewById(R.id.npp_serviceOption);
        kycTypeIds = new HashMap<>();
        customerNoText.setText(custNo);
        kycTypeLabel = kycDialog.findViewById(R.id.txt_kyxtype);
        captureLayout = kycDialog.findViewById(R.id.layout_caputre);

        // For bankMode 3 the capture section and KYC type spinner are hidden, and the submit check
        // below does not ask for pidData.
        if (bankMode == 3) {
            kycTypeLabel.setVisibility(View.GONE);
            captureLayout.setVisibility(View.GONE);
            kycStatusSpinner.setVisibility(View.GONE);
        }
        String[] kycTypeArray = getResources().getStringArray(R.array.kyctypeoption);
        String[] kycIdArray = getResources().getStringArray(R.array.kyctypeid);

        List<String> kycOptionList = new ArrayList<>(Arrays.asList(kycTypeArray));
        // kycIdArray must have at least as many entries as kycTypeArray, or indexing it throws.
        for (int a = 0; a < kycTypeArray.length; a++) {
            kycTypeIds.put(kycTypeArray[a], kycIdArray[a]);
        }
        ArrayAdapter<String> kycAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, kycOptionList);
        kycStatusSpinner.setAdapter(kycAdapter);
        // Position 2 is the starting choice; its listener, set below, shows the fingerprint layout
        // once the spinner reports the selection.
        kycStatusSpinner.setSelection(2);

        // Each device choice hides both ticks, looks up the package for the chosen label and saves
        // it to preferences.
        serviceOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                fingerprintDoneIcon.setVisibility(View.GONE);
                faceDoneIcon.setVisibility(View.GONE);
                String selectedCategory = serviceOptionSpinner.getSelectedItem().toString();
                // The map is filled further down before the dialog is shown, and the spinner
                // reports its first selection only after layout, so the lookup finds the entry.
                selectedPackage = serviceTypeToPackage.get(selectedCategory);
                if (getPreferences(MODE_PRIVATE) != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(getString(R.string.selectedservies), selectedPackage);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        serviceTypeToPackage = new HashMap<>();
        String[] serviceArrayName = getResources().getStringArray(R.array.RDserviceType);
        String[] servicesCodes = getResources().getStringArray(R.array.RDservicePackage);
        List<String> categories = new ArrayList<>(Arrays.asList(serviceArrayName));
        for (int a = 0; a < serviceArrayName.length; a++) {
            serviceTypeToPackage.put(serviceArrayName[a], servicesCodes[a]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categories);
        serviceOptionSpinner.setAdapter(adapter);

        // Each KYC type change clears pidData and hides both ticks and the device controls.
        // Position 3 then shows face capture, and position 2 shows fingerprint capture with the
        // device spinner.
        kycStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                pidData = "";
                fingerprintDoneIcon.setVisibility(View.GONE);
                faceDoneIcon.setVisibility(View.GONE);
                serviceLabel.setVisibility(View.GONE);
                serviceOptionSpinner.setVisibility(View.GONE);
                if (position == 3) {
                    fingerprintLayout.setVisibility(View.GONE);
                    serviceLabel.setVisibility(View.VISIBLE);
                    serviceOptionSpinner.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                    serviceLabel.setVisibility(View.VISIBLE);
                    serviceOptionSpinner.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Face capture clears the previous block and sends the request built by
        // buildCaptureRequest with a new 8-digit id in environment "P". The result arrives under
        // faceRequestCode.
        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintDoneIcon.setVisibility(View.GONE);
                faceDoneIcon.setVisibility(View.GONE);
                pidData = "";
                Intent intent = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
                //set the face RD app package
                intent.setPackage("in.gov.uidai.facerd");
                String PID_OPTIONS = buildCaptureRequest(generateRequestId(), "P");
                intent.putExtra("request", PID_OPTIONS);
                // Sent through a chooser, so the user can pick among installed apps that accept
                // the face capture action.
                Intent chooser = Intent.createChooser(intent, "Select app for fingerprint capture");
                startActivityForResult(chooser, faceRequestCode);

            }
        });

        // Fingerprint capture first asks the chosen device's service for its info under
        // serviceDiscoveryRequestCode; handleRdServiceInfo then starts the actual capture.
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fingerprintDoneIcon.setVisibility(View.GONE);
                faceDoneIcon.setVisibility(View.GONE);
                faceCaptureData = "";
                pidData = "";
                int selected = serviceOptionSpinner.getSelectedItemPosition();
                // Device entry 0 is refused, so a real device must be chosen before the info
                // request is sent.
                if (selected == 0) {
                    BasePage.showToastMessage(NPPMTSend.this, "Please Select Device Type", R.drawable.error);
                    serviceOptionSpinner.requestFocus();
                    return;
                }
                try {
                    String action = "in.gov.uidai.rdservice.fp.INFO";
                    Intent intent = new Intent(action);
                    intent.setPackage(selectedPackage);
                    Intent chooser = Intent.createChooser(intent, "Select app for fingerprint capture");
                    startActivityForResult(chooser, serviceDiscoveryRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });

        // Submits KYC only when an identity number is typed and, except for bankMode 3, a capture
        // is held. The KYC type label is then mapped to its id for submitKyc.
        kycSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aadhaarInput.getText().toString().isEmpty()) {
                    BasePage.showToastMessage(NPPMTSend.this, "Please Enter Valid Adhar No.", R.drawable.error);
                    aadhaarInput.requestFocus();
                } else if (bankMode != 3 && pidData.isEmpty()) {
                    BasePage.showToastMessage(NPPMTSend.this, "Please Click To Capture Data and Invalid  Data, please try again", R.drawable.error);
                    return;
                } else {
                    String kyctype = kycStatusSpinner.getSelectedItem().toString();
                    kycType = Integer.parseInt(kycTypeIds.get(kyctype));
                    submitKyc(NPPMTSend.this, "", R.drawable.confirmation);
                }
            }
        });

        kycDialog.show();

    }

    /**
     * Posts an already-wrapped OTP resend request. On STCODE 0 it disables the delete-OTP resend
     * link and enables the customer one. For any status it writes the reply's OTP, or "" if there
     * is none, into the shared OTP dialog's field when that dialog is showing, or into the main
     * OTP field otherwise, and toasts STMSG.
     */
    private void sendOtpRequest(String requestXml, String tag) {
        try {
            String baseUrl = AppSettings.getBaseUrl();
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(requestXml.getBytes());
            request.setTag(tag);
            request.setPriority(Priority.HIGH);

            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    if (error.getErrorCode() != 0) {
                        Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                        Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                        Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                    } else {
                        Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                    }
                    BasePage.closeProgressDialog();
                    nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {


                            BasePage.closeProgressDialog();
                            int startIndex = response.indexOf("{");
                            int endIndex = response.lastIndexOf("}") + 1;

                            String jsonResponse = response.substring(startIndex, endIndex);
                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                            int statusCode = responseObject.getInt("STCODE");
                            // The link enabling happens only on code 0. The OTP fill and toast
                            // that follow run for every parsed reply, so a failure message is
                            // still shown.
                            if (statusCode == 0) {
                                if (resendDbOtpText != null) {
                                    resendDbOtpText.setEnabled(false);
                                }
                                resendOtpText.setEnabled(true);
                            }
                            (deleteOtpView != null && deleteOtpView.isShown() ? beneficiaryOtpInput : otpInput).setText(responseObject.has("OTP") ? responseObject.getString("OTP") : "");
                            Toast.makeText(NPPMTSend.this, responseObject.getString("STMSG"), Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.closeProgressDialog();
                            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            BasePage.closeProgressDialog();
            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * Returns the face capture PidOptions. Environment and transaction id come from the arguments,
     * wadh is the wadhKey field as set by the bank choice at call time, and purpose and language
     * are fixed. The other Opts attributes are sent empty.
     */
    private String buildPidOptions(String requestId, String action, String publicKey, String env) {
        return "<PidOptions ver=\"1.0\" env=\"" + env + "\">"
                + "<Opts fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\"\n"
                + "format=\"\" pidVer=\"2.0\" timeout=\"\" otp=\"\"\n"
                + "wadh=\"" +wadhKey + "\" posh=\"\" />"
                +"<CustOpts><Param\n"
                + "name=\"txnId\" value=\"" + requestId + "\"/><Param name=\"purpose\" value=\"auth\"/><Param name=\"language\"\n"
                + "value=\"en\"/></CustOpts></PidOptions>";
    }

    // Random 8-digit number
    public static String generateRequestId() {
        // nextInt(90000000) gives 0 to 89,999,999, and adding 10,000,000 shifts that to 10,000,000
        // through 99,999,999; a draw of 5 yields "10000005".
        Random rnd = new Random(System.nanoTime());
        return Integer.toString(rnd.nextInt(90000000) + 10000000);
    }

    /**
     * Appends a fixed suffix to AppConstants.PID_KEY and hashes the result with sha256Base64; a
     * missing digest provider becomes an unchecked RuntimeException.
     */
    public String getPidKey() {
        try {
            final String PID = AppConstants.PID_KEY;
            String rawKey = PID + "PYNNN";
            return sha256Base64(rawKey);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the face capture request for buildPidOptions with action "auth" and the hashed key
     * from getPidKey.
     */
    public String buildCaptureRequest(String requestId, String env) {
        return buildPidOptions(requestId, "auth", getPidKey(), env);
    }

    /**
     * Needs both fine and coarse permission, and does nothing without them;
     * onRequestPermissionsResult calls it again after a prompt. A cached location fills
     * SessionData at once. Otherwise a LocationHelper is created and requestLocationPermissions
     * waits for a live fix.
     */
    @SuppressLint("MissingPermission")
    void fetchLastKnownLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // Coarse accuracy with no cost allowed; getBestProvider is told to consider disabled
            // providers too.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);

            // Get the best available provider
            String provider = locationManager.getBestProvider(criteria, false);

            // Get the last known location from that provider
            Location location = locationManager.getLastKnownLocation(provider);

            // Values are stored as strings, which is how every request builder reads them.
            if (location != null) {
                SessionData.setLongitude("" + location.getLongitude());
                SessionData.setLatitude("" + location.getLatitude());
                SessionData.setAccuracy("" + location.getAccuracy());
            } else {

                // The live-update path asks only for fine location, and onPermissionsGranted
                // compares against this one-entry array.
                requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                locationClient = new LocationHelper(NPPMTSend.this);
                requestLocationPermissions(requiredPermissions);
            }

        }
    }

    /**
     * Screen width in density-independent pixels: 1080 px at density 2.625 gives 411, and the cast
     * drops any fraction.
     */
    int getScreenWidthDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * With optMode 1, the server wants an OTP: the given OTP is prefilled and the shared OTP
     * dialog opens with otpMode 2, so its submit confirms the deletion. Otherwise the deletion is
     * done and the list is replaced with the one supplied. Exceptions end the method without a
     * message.
     */
    @Override
    public void onBeneficiaryDelete(String requestId, int optMode, String dbOTP, ArrayList<Recipient> recipientList) {
        try {
            deleteRequestId = requestId;
            if (optMode == 1) {
                otpMode = 2;
                beneficiaryOtpInput.setText(dbOTP);
                BottomDialog.Builder builder = new BottomDialog.Builder(NPPMTSend.this);
                builder.setTitle("Delete Beneficiary OTP");
                builder.setIcon(AppSettings.getAppIcon());
                builder.setCancelable(false);
                builder.setCustomView(deleteOtpView);
                deleteOtpDialog = builder.build();
                deleteOtpDialog.show();
            } else {
                otpMode = 0;
                nppBasePage.showSuccessDialog(NPPMTSend.this, "Beneficiary Deleted Successfully");
                // An empty replacement list switches to the empty text but leaves the adapter
                // holding its previous entries.
                if (recipientList == null || recipientList.size() <= 0) {
                    noRecordsText.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    recipients.clear();
                    recipients.addAll(recipientList);
                    recipientAdapter.clearRecipients();
                    recipientAdapter.setRecipients(recipients);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the shown list with the one supplied after a beneficiary is added; a null or empty
     * list shows the empty text instead.
     */
    @Override
    public void onBeneficiaryAdded(ArrayList<Recipient> recipientList) {
        nppBasePage.showSuccessDialog(NPPMTSend.this, "Beneficiary Added Successfully");
        if (recipientList == null || recipientList.size() <= 0) {
            noRecordsText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            recipients.clear();
            recipients.addAll(recipientList);
            recipientAdapter.clearRecipients();
            recipientAdapter.setRecipients(recipients);
        }
    }

    /**
     * Sets up the send dialog for the recipient at this index. IMPS and NEFT each show only if the
     * saved customer allows them. NEFT is pre-checked only when it is the sole mode; otherwise
     * IMPS is. If neither mode is allowed, an error is shown and the dialog stays closed.
     */
    @Override
    public void onRecipientSelected(int index) {
        if ((prefsHelper.getInt(PrefsHelper.NEFT_STATUS, 0) == 0 && prefsHelper.getInt(PrefsHelper.IMPS_STATUS, 0) == 0)) {
            impsRadio.setChecked(false);
            neftRadio.setChecked(false);
            nppBasePage.showErrorDialog(NPPMTSend.this, "Temporary Services Not Available");
            return;
        }

        if (prefsHelper.getInt(PrefsHelper.IMPS_STATUS, 0) == 0) {
            impsRadio.setVisibility(View.GONE);
        } else {
            impsRadio.setVisibility(View.VISIBLE);
        }
        if (prefsHelper.getInt(PrefsHelper.NEFT_STATUS, 0) == 0) {
            neftRadio.setVisibility(View.GONE);
        } else {
            neftRadio.setVisibility(View.VISIBLE);
        }
        // With IMPS 1 and NEFT 0, NEFT is hidden and IMPS checked; with IMPS 0 and NEFT 1, IMPS is
        // hidden and NEFT checked; with both 1, IMPS is checked.
        if ((prefsHelper.getInt(PrefsHelper.NEFT_STATUS, 0) != 0 && prefsHelper.getInt(PrefsHelper.IMPS_STATUS, 0) == 0)) {
            neftRadio.setChecked(true);
        } else {
            impsRadio.setChecked(true);
        }

        // The index refers to the activity's recipients list, which the adapter was given, so the
        // two must stay in the same order.
        selectedRecipient = recipients.get(index);

        summaryNameText.setText(selectedRecipient.getRecipientName() + " - " + selectedRecipient.getRecipientMobile());
        summaryAccountText.setText(selectedRecipient.getBankName() + " - " + selectedRecipient.getAccountNo());

        BottomDialog.Builder builder = new BottomDialog.Builder(NPPMTSend.this);
        builder.setTitle(getResources().getString(R.string.ntd_send_money));
        builder.setIcon(AppSettings.getAppIcon());
        builder.setCancelable(false);
        builder.setCustomView(sendMoneyView);
        sendMoneyDialog = builder.build();
        sendMoneyDialog.show();

    }

    /**
     * Retries only when every requested permission came back granted; the retry then finds them
     * held and starts location updates.
     */
    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> permissions) {
        if (requiredPermissions.length == permissions.size()) {
            requestLocationPermissions(requiredPermissions);
        }
    }

    /**
     * On RESULT_OK both capture fields are cleared and the result is dispatched by request code:
     * add-recipient re-fetches the sender, service info starts capture, and capture results are
     * decoded. Non-OK results toast for the two fingerprint steps only; a cancelled face capture
     * shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Clearing before dispatch means each new capture result replaces the previous one,
            // including when the new one fails to decode.
            faceCaptureData = "";
            pidData = "";
            if (requestCode == AppConstants.ADD_RECIPIENT_REQUEST) {
                // Cleared first because fetchCustomerDetails appends, so the re-fetched list does
                // not duplicate existing entries.
                recipients.clear();
                fetchCustomerDetails(senderMobileInput.getText().toString());
            } else if (requestCode == serviceDiscoveryRequestCode) {
                if (data != null)
                    handleRdServiceInfo(data);
            } else if (requestCode == fingerprintRequestCode) {
                if (data != null)
                    handlePidDataResult(data);
            } else if (requestCode == faceRequestCode) {
                if (data != null)
                    handleFaceCaptureResult(data);
            }
        } else {
            if (requestCode == serviceDiscoveryRequestCode) {
                BasePage.showToastMessage(this, "Service Discovery Failed! , please try again", R.drawable.error);
            } else if (requestCode == fingerprintRequestCode) {
                BasePage.showToastMessage(this, "Fingerprint capture failed! , please try again", R.drawable.error);
            }
        }

    }

    /**
     * Sets up the whole screen. It asks for location or reads it, starts loading banks, and binds
     * the sender views and bank spinner listener. It wires the main submit for lookup and OTP
     * verification, then inflates the send-money, registration and OTP views that later
     * BottomDialogs reuse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npp_mt_sendmoney);
        requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // A denied or granted prompt returns through onRequestPermissionsResult, which calls
        // fetchLastKnownLocation.
        if (!BasePage.hasPermissions(NPPMTSend.this, requiredPermissions)) {
            ActivityCompat.requestPermissions(NPPMTSend.this, requiredPermissions, locationRequestCode);
        } else {
            fetchLastKnownLocation();
        }
        submitButton = findViewById(R.id.btnSubmit);
        senderMobileInput = findViewById(R.id.senderMob);
        senderInputLayout = findViewById(R.id.senderInputLayout);
        senderDetailLayout = findViewById(R.id.senderDetailLayout);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_recycler_view);

        bankSpinner = findViewById(R.id.Sp_Banklist);
        bankSpinner.setVisibility(View.VISIBLE);
        bankList = new ArrayList<BankItem>();

        // Sent before the views below are bound; the reply fills the bank spinner and, through its
        // listener, bankPartnerCode.
        loadBankList();
        senderNameText = findViewById(R.id.sender_name);
        senderMobileText = findViewById(R.id.sender_mobile);
        senderLimitText = findViewById(R.id.sender_limit);
        noRecordsText = findViewById(R.id.nofound);
        otpInput = findViewById(R.id.senderOTP);
        resendOtpText = findViewById(R.id.resendOTPTxt);

        basePage = new BasePage();
        prefsHelper = new PrefsHelper(this);
        recipients = new ArrayList<Recipient>();
        nppBasePage = new NPPBasePage();

        stateList = new ArrayList<StateBean>();

        // Copies the chosen gateway into the static bank fields and picks both wadh values:
        // gateway id 1 takes the first pair, any other id the second.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BankItem selectedItem = bankAdapter.getItem(position);
                bankPartnerCode = selectedItem.getApiGateway();
                bankMode = selectedItem.getGatewayId();
                wadhKey = bankMode == 1 ? "mtDVz0PM/HvMAWSkCkjcxW+KhNWk2nfbUhfZwLl2faw=" : "sgydIC09zzy6f8Lb3xaAqzKquKe9lFcNR9uTvYxFp+A=";
                wadhKeyAlt = bankMode == 1 ? "18f4CEiXeXcfGXvgWA/blxD+w2pw7hfQPY45JMytkPw=" : "E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        stateList = basePage.getStateList(NPPMTSend.this, DatabaseHelper.STATE_TABLE);

        // Same mapping as above; a Spinner holds one item-selected listener, so this registration
        // is the one in effect.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BankItem selectedItem = bankAdapter.getItem(position);
                bankPartnerCode = selectedItem.getApiGateway();
                bankMode = selectedItem.getGatewayId();
                wadhKey = bankMode == 1 ? "mtDVz0PM/HvMAWSkCkjcxW+KhNWk2nfbUhfZwLl2faw=" : "sgydIC09zzy6f8Lb3xaAqzKquKe9lFcNR9uTvYxFp+A=";
                wadhKeyAlt = bankMode == 1 ? "18f4CEiXeXcfGXvgWA/blxD+w2pw7hfQPY45JMytkPw=" : "E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reads the sender mobile into currentCustomerNo, refuses an empty value and starts
        // loading. In flowState 0 it looks up the sender; in flowState 2 it verifies the typed OTP
        // and looks up the sender again on success.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentCustomerNo = senderMobileInput.getText().toString();
                if (currentCustomerNo.isEmpty() || currentCustomerNo.equals("")) {
                    nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Mobile No.");
                    return;
                }


                submitButton.startLoading();

                if (flowState == 0) {
                    fetchCustomerDetails(currentCustomerNo);
                } else if (flowState == 2) {

                    if (otpInput.getText().toString().isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide OTP");
                        submitButton.loadingFailed();
                        return;
                    }


                    // NVC request with the sender mobile, typed OTP and bank code; a successful
                    // reply leads to a fresh lookup.
                    String requestXml = RequestBuilder.buildVerifyRequest("NVC", senderMobileInput.getText().toString(), otpInput.getText().toString(), bankPartnerCode);

                    requestXml = BasePage.buildSoapRequest(requestXml, "NPP_VerifyCustomer");


                    String baseUrl = AppSettings.getBaseUrl();
                    ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
                    request.setContentType("application/soap+xml");
                    request.addByteBody(requestXml.getBytes());
                    request.setTag("NPP_VerifyCustomer");
                    request.setPriority(Priority.HIGH);

                    request.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            if (error.getErrorCode() != 0) {
                                Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                                Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                                Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                            }
                            BasePage.closeProgressDialog();
                            submitButton.loadingFailed();

                            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(logTag, response);
                            if (!response.isEmpty()) {
                                try {
                                    BasePage.closeProgressDialog();

                                    // The button shows success for any non-empty reply; the status
                                    // below decides whether the lookup follows.
                                    submitButton.loadingSuccessful();
                                    submitButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitButton.reset();
                                        }
                                    }, 2000);

                                    int startIndex = response.indexOf("{");
                                    int endIndex = response.lastIndexOf("}") + 1;

                                    String jsonResponse = response.substring(startIndex, endIndex);
                                    JSONObject jsonObject = new JSONObject(jsonResponse);

                                    JSONObject responseObject = jsonObject.getJSONObject("MRRESP");

                                    int statusCode = responseObject.getInt("STCODE");

                                    // On success the OTP field and resend link are hidden, and the
                                    // lookup runs with flowState still 2 until its own success
                                    // sets 1.
                                    if (statusCode == 0) {
                                        nppBasePage.showSuccessDialog(NPPMTSend.this, responseObject.getString("STMSG"));

                                        otpInput.setVisibility(View.GONE);
                                        resendOtpText.setVisibility(View.GONE);

                                        fetchCustomerDetails(senderMobileInput.getText().toString());
                                    } else {
                                        nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                                    BasePage.closeProgressDialog();
                                }
                            }
                        }
                    });
                }

            }
        });

        // Resends the customer OTP for the typed mobile; sendOtpRequest fills the main OTP field
        // if the reply carries one.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String requestXml = RequestBuilder.buildCustomerRequest("NRCOTP", senderMobileInput.getText().toString(), bankPartnerCode);
                requestXml = BasePage.buildSoapRequest(requestXml, "NPP_ResendCOTP");
                sendOtpRequest(requestXml, "NPP_ResendCOTP");
            }
        });

        // The send-money view is inflated once here; its inputs become fields read by
        // onRecipientSelected, fetchTransactionCharge and submitTransaction.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            sendMoneyView = inflater.inflate(R.layout.npp_send_detail_custom_view, null);


            Button btn_dialogCancel = sendMoneyView.findViewById(R.id.bottomDialog_cancel);
            Button btn_dialogSend = sendMoneyView.findViewById(R.id.bottomDialog_send);

            sendAmountInput = sendMoneyView.findViewById(R.id.send_amount);
            smsPinInput = sendMoneyView.findViewById(R.id.smsPin);
            neftRadio = sendMoneyView.findViewById(R.id.radioNEFT);
            impsRadio = sendMoneyView.findViewById(R.id.radioIMPS);
            summaryNameText = sendMoneyView.findViewById(R.id.summary_recepient_name);
            summaryAccountText = sendMoneyView.findViewById(R.id.summary_recepient_acno);

            btn_dialogSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When all three location values are empty it asks for permission or reads the
                    // last location and returns; the user presses send again once a location is
                    // stored.
                    if (SessionData.getLatitude().isEmpty() && SessionData.getLongitude().isEmpty() && SessionData.getAccuracy().isEmpty()) {
                        String[] keys = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        if (!BasePage.hasPermissions(NPPMTSend.this, keys)) ActivityCompat.requestPermissions(NPPMTSend.this, keys, locationRequestCode);
                        else fetchLastKnownLocation();
                        return;
                    }

                    int impsBank = prefsHelper.getInt(PrefsHelper.IMPS_STATUS, 0);
                    int neftBank = prefsHelper.getInt(PrefsHelper.NEFT_STATUS, 0);

                    if ((neftBank == 0 && impsBank == 0)) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Temporary Services Not Available");
                        return;
                    }

                    String amount = sendAmountInput.getText().toString();
                    String pin = smsPinInput.getText().toString();
                    // Only emptiness is checked here; the amount is sent as typed, HTML-encoded,
                    // in the charge and transfer requests.
                    if (amount.length() <= 0) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Enter Amount");
                        return;
                    } else if (!pin.equals(SessionData.getSmsPassword())) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Check SMS Pin");
                        return;
                    }

                    // Mode 1 is IMPS and 2 is NEFT; fetchTransactionCharge and the confirm dialog
                    // keep this value for the transfer.
                    int trxnMode = impsRadio.isChecked() ? 1 : 2;
                    fetchTransactionCharge(amount, trxnMode);
                }
            });
            btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling drops the selection so a later charge or transfer cannot use a
                    // recipient whose dialog was closed.
                    selectedRecipient = null;
                    sendAmountInput.setText("");
                    smsPinInput.setText("");
                    summaryNameText.setText("");
                    summaryAccountText.setText("");
                    impsRadio.setChecked(true);
                    sendMoneyDialog.dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
        }

        // Inflates the registration form once, preselects the retailer's state from SessionData
        // and wires submit (NCENR enrolment) and cancel (clears every field).
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            registrationView = inflater.inflate(R.layout.npp_registration_custom_layout, null);


            Button btn_dialogCancel = registrationView.findViewById(R.id.bottomDialog_cancel);
            Button btn_dialogSubmit = registrationView.findViewById(R.id.bottomDialog_register);

            registrationMobileInput = registrationView.findViewById(R.id.SenderMob);
            registrationFirstNameInput = registrationView.findViewById(R.id.SenderFName);
            registrationLastNameInput = registrationView.findViewById(R.id.SenderLName);
            addressLine1Input = registrationView.findViewById(R.id.SenderAddr1);
            addressLine2Input = registrationView.findViewById(R.id.SenderAddr2);
            addressLine3Input = registrationView.findViewById(R.id.SenderAddr3);
            pincodeInput = registrationView.findViewById(R.id.SenderPincode);
            cityInput = registrationView.findViewById(R.id.SenderCity);
            stateSpinner = registrationView.findViewById(R.id.senderState);

            StateAdapter stateAdapter = new StateAdapter(NPPMTSend.this, R.layout.listview_raw, stateList);
            stateAdapter.notifyDataSetChanged();

            stateSpinner.setAdapter(stateAdapter);

            // Stops at the first state whose id equals SessionData.getStateId(), selecting it and
            // copying its name into the third address line; with no match nothing is selected.
            boolean selectionoK = false;
            for (int i = 0; i < stateList.size(); i++) {
                StateBean bean = stateList.get(i);
                if (bean.getStateId() == SessionData.getStateId()) {
                    addressLine3Input.setText(bean.getStateName());
                    stateSpinner.setSelection(i);
                    selectionoK = true;
                }
                if (selectionoK) {
                    break;
                }
            }

            // Prefills both address lines and the city from the same SessionData address value.
            addressLine1Input.setText(SessionData.getAddress());
            addressLine2Input.setText(SessionData.getAddress());
            cityInput.setText(SessionData.getAddress());
            pincodeInput.setText(SessionData.getPincode());

            btn_dialogSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A fresh registration resets the OTP bypass, so a later STCODE 2 lookup leads
                    // to registration again.
                    otpBypassed = false;

                    newSenderMobile = registrationMobileInput.getText().toString();
                    String firstName = registrationFirstNameInput.getText().toString();
                    String lastName = registrationLastNameInput.getText().toString();
                    String address1 = addressLine1Input.getText().toString();
                    String address2 = addressLine2Input.getText().toString();
                    String address3 = addressLine3Input.getText().toString();
                    String pincode = pincodeInput.getText().toString();
                    String city = cityInput.getText().toString();


                    if (newSenderMobile.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Mobile No.");
                        registrationMobileInput.requestFocus();
                        return;
                    } else if (newSenderMobile.length() != 10) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide 10 Digit Sender Mobile No.");
                        registrationMobileInput.requestFocus();
                        return;
                    } else if (firstName.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Name");
                        registrationFirstNameInput.requestFocus();
                        return;
                    } else if (lastName.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Name");
                        registrationLastNameInput.requestFocus();
                        return;
                    } else if (address1.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Address");
                        addressLine1Input.requestFocus();
                        return;
                    } else if (address2.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Address");
                        addressLine2Input.requestFocus();
                        return;
                    } else if (address3.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Address");
                        addressLine3Input.requestFocus();
                        return;
                    } else if (pincode.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender Pincode");
                        pincodeInput.requestFocus();
                        return;
                    } else if (city.isEmpty()) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Provide Sender City");
                        cityInput.requestFocus();
                        return;
                    } else if (stateSpinner.getSelectedItemPosition() < 0) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Select Sender State");
                        stateSpinner.requestFocus();
                        return;
                    } else {

                        // The state name is read by position from stateList, the list the spinner
                        // adapter was built on.
                        String state = stateList.get(stateSpinner.getSelectedItemPosition()).getStateName();
                        String requestXml = RequestBuilder.buildEnrollRequest("NCENR", newSenderMobile, firstName, lastName, address1, address2, address3, pincode, city, state, bankPartnerCode);

                        requestXml = BasePage.buildSoapRequest(requestXml, "NPP_CustomerEnroll");

                        BasePage.showProgressDialog(NPPMTSend.this);

                        String baseUrl = AppSettings.getBaseUrl();
                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
                        request.setContentType("application/soap+xml");
                        request.addByteBody(requestXml.getBytes());
                        request.setTag("NPP_CustomerEnroll");
                        request.setPriority(Priority.HIGH);

                        request.build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError error) {
                                BasePage.closeProgressDialog();
                                if (error.getErrorCode() != 0) {
                                    Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                                    Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                                }

                                nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(logTag, response);
                                if (!response.isEmpty()) {
                                    try {
                                        int startIndex = response.indexOf("{");
                                        int endIndex = response.lastIndexOf("}") + 1;
                                        String jsonResponse = response.substring(startIndex, endIndex);
                                        JSONObject jsonObject = new JSONObject(jsonResponse);
                                        Log.d(logTag, "" + jsonObject);

                                        JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                                        int statusCode = responseObject.getInt("STCODE");
                                        BasePage.closeProgressDialog();
                                        // On success the form closes and the mobile field is
                                        // cleared. OTPREQ 1 opens the shared OTP dialog in otpMode
                                        // 1, so its submit verifies the new customer. Any other
                                        // value shows a success dialog whose button looks up the
                                        // new sender.
                                        if (statusCode == 0) {
                                            int otpreq = responseObject.getInt("OTPREQ");
                                            otpMode = 1;
                                            registrationMobileInput.setText("");
                                            registrationDialog.dismiss();
                                            if (otpreq == 1) {
                                                otpMode = 1;
                                                BottomDialog.Builder builder = new BottomDialog.Builder(NPPMTSend.this);
                                                builder.setTitle("Add Customer OTP");
                                                builder.setIcon(AppSettings.getAppIcon());
                                                builder.setCancelable(false);
                                                builder.setCustomView(deleteOtpView);
                                                deleteOtpDialog = builder.build();
                                                deleteOtpDialog.show();
                                            } else {
                                                otpMode = 0;
                                                SuccessDialog successDialog = new SuccessDialog(NPPMTSend.this);
                                                successDialog.setTitle(AppSettings.getAppTitle());
                                                successDialog.setMessage(responseObject.getString("STMSG"));
                                                successDialog.setHeaderColor(R.color.dialogSuccessBackgroundColor);
                                                successDialog.setIcon(R.drawable.ic_success, R.color.white);
                                                successDialog.setCancelable(false);
                                                successDialog.setButtonText(getString(R.string.dialog_ok_button));
                                                successDialog.setButtonColor(R.color.dialogSuccessBackgroundColor);
                                                successDialog.setButtonTextColor(R.color.white);
                                                // Looks up the newly registered mobile once the user
                                                // acknowledges, filling the sender field so later
                                                // requests use it.
                                                successDialog.setButtonClickListener(new OnButtonClickListener() {
                                                    @Override
                                                    public void onClick() {
                                                        submitButton.startLoading();
                                                        senderMobileInput.setText(newSenderMobile);
                                                        fetchCustomerDetails(newSenderMobile);
                                                    }
                                                });
                                                successDialog.show();
                                            }
                                        } else {
                                            nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                                        }
                                    } catch (Exception e) {
                                        BasePage.closeProgressDialog();
                                        nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Clears every registration input and sets the state spinner back to position 0, then
            // closes the dialog and leaves OTP mode.
            btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    registrationMobileInput.setText("");
                    registrationFirstNameInput.setText("");
                    registrationLastNameInput.setText("");
                    addressLine1Input.setText("");
                    addressLine2Input.setText("");
                    addressLine3Input.setText("");
                    pincodeInput.setText("");
                    cityInput.setText("");
                    stateSpinner.setSelection(0);
                    registrationDialog.dismiss();
                    otpMode = 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inflates the shared OTP view once and wires cancel, submit and resend. All three act on
        // whichever purpose otpMode currently holds.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            deleteOtpView = inflater.inflate(R.layout.npp_db_otp_custom_layout, null);

            Button btn_dialogCancel = deleteOtpView.findViewById(R.id.bottomDialog_cancel);
            Button btn_dialogSubmit = deleteOtpView.findViewById(R.id.bottomDialog_submit);

            beneficiaryOtpInput = deleteOtpView.findViewById(R.id.benOTP);
            resendDbOtpText = deleteOtpView.findViewById(R.id.resendDBOTPTxt);

            // Cancel clears the OTP and re-enables the resend link that a successful resend
            // disables.
            btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    beneficiaryOtpInput.setText("");
                    resendDbOtpText.setEnabled(true);
                    deleteOtpDialog.dismiss();
                }
            });

            // Submits the OTP for the current purpose. otpMode 1 verifies the new customer with
            // NVC; any other value confirms the pending deletion with NSDBOTP and deleteRequestId.
            // The request tag is set to the same name as the SOAP method.
            btn_dialogSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String otp = beneficiaryOtpInput.getText().toString();
                    if (otp.isEmpty() || otp.equals("")) {
                        nppBasePage.showErrorDialog(NPPMTSend.this, "Kindly Enter OTP");
                        return;
                    }

                    BasePage.showProgressDialog(NPPMTSend.this);

                    String requestXml, root;
                    if (otpMode == 1) {
                        requestXml = RequestBuilder.buildVerifyRequest("NVC", senderMobileInput.getText().toString(), otp, bankPartnerCode);
                        root = "NPP_VerifyCustomer";
                    } else {
                        requestXml = RequestBuilder.buildSubmitOtpRequest("NSDBOTP", prefsHelper.getString(PrefsHelper.CUSTOMER_MOBILE, ""), deleteRequestId, otp, bankPartnerCode);
                        root = "NPP_SubmitDBOTP";
                    }


                    requestXml = BasePage.buildSoapRequest(requestXml, root);

                    String baseUrl = AppSettings.getBaseUrl();
                    ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "DMRService.asmx");
                    request.setContentType("application/soap+xml");
                    request.addByteBody(requestXml.getBytes());
                    request.setTag(root);
                    request.setPriority(Priority.HIGH);

                    request.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            if (error.getErrorCode() != 0) {
                                Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                                Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                                Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                            }
                            BasePage.closeProgressDialog();
                            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(logTag, response);
                            if (!response.isEmpty()) {
                                try {
                                    BasePage.closeProgressDialog();
                                    int startIndex = response.indexOf("{");
                                    int endIndex = response.lastIndexOf("}") + 1;

                                    String jsonResponse = response.substring(startIndex, endIndex);
                                    JSONObject jsonObject = new JSONObject(jsonResponse);
                                    Log.d(logTag, "" + jsonObject);

                                    JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                                    int statusCode = responseObject.getInt("STCODE");
                                    // On success in otpMode 1 the sender is looked up again.
                                    // Otherwise the list is rebuilt from STMSG: an array, a single
                                    // object carrying RNO, or anything else, which leaves the list
                                    // empty.
                                    if (statusCode == 0) {
                                        deleteOtpDialog.dismiss();
                                        if (otpMode == 1) {
                                            nppBasePage.showSuccessDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                                            fetchCustomerDetails(senderMobileInput.getText().toString());
                                        } else {
                                            // Rebuilt from the server's list rather than by
                                            // removing one entry, so the shown list matches the
                                            // server after the deletion.
                                            recipients.clear();
                                            Object rObject = responseObject.get("STMSG");
                                            if (rObject instanceof JSONArray) {
                                                JSONArray recipientArray = responseObject.getJSONArray("STMSG");
                                                for (int i = 0; i < recipientArray.length(); i++) {
                                                    JSONObject recipientObject = recipientArray.getJSONObject(i);
                                                    Recipient recipient = new Recipient();
                                                    recipient.setRecipientNo(recipientObject.getString("RNO"));
                                                    recipient.setRecipientId(recipientObject.getString("RID"));
                                                    recipient.setRecipientName(recipientObject.getString("RNM"));
                                                    recipient.setRecipientMobile(recipientObject.getString("RMNO"));
                                                    recipient.setBankName(recipientObject.getString("RBNM"));
                                                    recipient.setIfsc(recipientObject.getString("RIFSC"));
                                                    recipient.setAccountNo(recipientObject.getString("RACNO"));
                                                    recipient.setAccountStatus(recipientObject.getInt("ASTATUS"));
                                                    recipients.add(recipient);
                                                }
                                            } else if (rObject instanceof JSONObject) {
                                                JSONObject recipientObject = responseObject.getJSONObject("STMSG");
                                                if (recipientObject.has("RNO")) {
                                                    Recipient recipient = new Recipient();
                                                    recipient.setRecipientNo(recipientObject.getString("RNO"));
                                                    recipient.setRecipientId(recipientObject.getString("RID"));
                                                    recipient.setRecipientName(recipientObject.getString("RNM"));
                                                    recipient.setRecipientMobile(recipientObject.getString("RMNO"));
                                                    recipient.setBankName(recipientObject.getString("RBNM"));
                                                    recipient.setIfsc(recipientObject.getString("RIFSC"));
                                                    recipient.setAccountNo(recipientObject.getString("RACNO"));
                                                    recipient.setAccountStatus(recipientObject.getInt("ASTATUS"));
                                                    recipients.add(recipient);
                                                }
                                            }
                                            beneficiaryOtpInput.setText("");
                                            nppBasePage.showSuccessDialog(NPPMTSend.this, "Beneficiary Deleted Successfully");
                                            // An empty result shows the empty text and leaves the
                                            // adapter holding its previous entries.
                                            if (recipients == null || recipients.size() <= 0) {
                                                noRecordsText.setVisibility(View.VISIBLE);
                                                swipeRefreshLayout.setVisibility(View.GONE);
                                            } else {
                                                recipientAdapter.clearRecipients();
                                                recipientAdapter.setRecipients(recipients);
                                                recipientAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else if (statusCode == 4) {
                                        deleteOtpDialog.dismiss();
                                        otpBypassed = true;
                                        Toast.makeText(NPPMTSend.this, responseObject.getString("STMSG"), Toast.LENGTH_SHORT).show();
                                        fetchCustomerDetails(senderMobileInput.getText().toString());
                                    } else {
                                        nppBasePage.showErrorDialog(NPPMTSend.this, responseObject.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
                                    BasePage.closeProgressDialog();
                                }
                            }
                        }
                    });
                }
            });

            // Resends the OTP for the current purpose: the customer OTP in otpMode 1, otherwise
            // the delete OTP with deleteRequestId. The progress dialog shown here is closed by
            // sendOtpRequest.
            resendDbOtpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BasePage.showProgressDialog(NPPMTSend.this);
                    String root;
                    String requestXml;
                    if (otpMode == 1) {
                        requestXml = RequestBuilder.buildCustomerRequest("NRCOTP", senderMobileInput.getText().toString(), bankPartnerCode);
                        root = "NPP_ResendCOTP";
                    } else {
                        requestXml = RequestBuilder.buildResendOtpRequest("NRDBOTP", prefsHelper.getString(PrefsHelper.CUSTOMER_MOBILE, ""), deleteRequestId, bankPartnerCode);
                        root = "NPP_ResendDBOTP";
                    }
                    requestXml = BasePage.buildSoapRequest(requestXml, root);
                    sendOtpRequest(requestXml, root);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            BasePage.closeProgressDialog();
            nppBasePage.showErrorDialog(NPPMTSend.this, getResources().getString(R.string.common_error));
        }

    }

    /**
     * Hides every item while no sender has been loaded; invalidateOptionsMenu after a successful
     * lookup rebuilds the menu with them visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npp_add_menu, menu);
        if (noBeneficiaries) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }

    /**
     * The add-beneficiary screen's RESULT_OK comes back through onActivityResult, which clears the
     * list and looks up the sender again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_add_beneficiary) {
            Intent addRecipientIntent = new Intent(NPPMTSend.this, NPPAddRecipient.class);
            startActivityForResult(addRecipientIntent, AppConstants.ADD_RECIPIENT_REQUEST);
        }
        return true;
    }

    /**
     * For request code 101 it opens the camera once the needed grants are present. For
     * locationRequestCode it retries fetchLastKnownLocation whatever the outcome, since that
     * method checks the permissions itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (grantResults.length > 0) {
                // Both flags are read from the first grant result.
                boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // On TIRAMISU and later only that first result decides; earlier versions also need
                // grantResults[1], which assumes at least two permissions were requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (readStoragePermission) {
                        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        startActivityForResult(cameraIntent, cameraRequestCode);
                    } else {
                        Toast.makeText(this, "Please Enable Storage Permissions", Toast.LENGTH_LONG).show();
                    }
                } else {
                    boolean writeStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readStoragePermission && writeStoragePermission && cameraPermission) {

                        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");


                        startActivityForResult(cameraIntent, cameraRequestCode);
                    } else {
                        Toast.makeText(this, "Please Enable Storage Permissions", Toast.LENGTH_LONG).show();
                    }
                }

            }
        } else if (requestCode == locationRequestCode) {
            // A denial makes the retry return without doing anything, because
            // fetchLastKnownLocation checks both permissions first.
            fetchLastKnownLocation();
        }
    }

    /**
     * Passes the typed identity number, the customer number shown in the KYC dialog and kycType to
     * sendEkycRequest; the context argument is used for the error toast.
     */
    public void submitKyc(Context con_BioMtrx, String srankId, int dialogtype) {
        try {
            sendEkycRequest(aadhaarInput.getText().toString(), customerNoText.getText().toString(), kycType);
        } catch (ClassCastException e) {
            e.printStackTrace();
            BasePage.showToastMessage(con_BioMtrx, con_BioMtrx.getResources().getString(R.string.error_occured), R.drawable.error);
        }
    }
}
