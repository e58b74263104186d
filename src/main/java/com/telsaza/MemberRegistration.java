/*
 * Runs a sign-up screen that collects a new member's details, checks them on the device and posts
 * them to the server's MemberSignup service through Volley. onCreate fills the state spinner from
 * the state list that BaseActivity returns for DatabaseHelper.STATE_TABLE, or from two bundled
 * string arrays when that list is empty. The submit handler later branches on the same emptiness
 * to turn the chosen row into a state id. The click handler copies the inputs into instance
 * fields, validates them in a fixed order, builds the request with RequestBuilder and queues it.
 * The response listener parses the JSON reply and then either shows a success dialog leading to
 * LoginActivity or a toast with the server's message.
 */
package com.telsaza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.adapter.StateAdapter;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.beans.StateBean;
import com.telsaza.adapter.StatusSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberRegistration extends AppCompatActivity {

    /**
     * Created with new rather than by the system, and used here only to fetch the stored state
     * list.
     */
    BaseActivity baseActivity;
    EditText fnameInput, lnameInput, mobileInput, emailInput, firmInput, cityInput, refMobileInput, pincodeInput, passwordInput;
    /**
     * Set from the single name box on each submit: the text is split on spaces and its two parts
     * become these values, which are sent separately to the server.
     */
    String firstName = "", lastName = "";
    /**
     * Snapshots of the inputs taken at the start of every submit; the request is built from these,
     * while most checks reread the EditText directly.
     */
    String mobileValue = "", emailValue = "", firmValue = "", cityValue = "", refMobileValue = "", pincodeValue = "", passwordValue = "";
    Button submitButton;
    /**
     * Decides which spinner mode is active: a non-empty list means its rows line up with spinner
     * positions and supply state ids through getStateId.
     */
    ArrayList<StateBean> stateList;
    Spinner stateSpinner;
    StateAdapter stateAdapter;
    /**
     * Built only in the fallback mode, mapping each bundled state name to its id string; it stays
     * null when stateList has rows.
     */
    HashMap<String, String> stateIdMap;

    /**
     * Binds stateList to the spinner through a StateAdapter using the listview_raw row layout and
     * selects position 1; any exception is printed and sent to Crashlytics instead of stopping
     * onCreate.
     */
    public void showStateList() {
        try {

            if (stateList != null) {

                stateAdapter = new StateAdapter(MemberRegistration.this, R.layout.listview_raw, stateList);
                stateAdapter.notifyDataSetChanged();

                stateSpinner.setAdapter(stateAdapter);
                stateSpinner.setSelection(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);

        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves this screen for good, since finish runs before LoginActivity is started, and
        // slides the new screen in with the same animation pair used after a successful signup.
        finish();
        Intent i = new Intent(MemberRegistration.this, LoginActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberregistration);

        fnameInput = findViewById(R.id.fname);
        lnameInput = findViewById(R.id.lname);
        firmInput = findViewById(R.id.firm);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        refMobileInput = findViewById(R.id.ref_mobile);
        cityInput = findViewById(R.id.city);
        pincodeInput = findViewById(R.id.pincode);
        passwordInput = findViewById(R.id.password);
        stateSpinner = findViewById(R.id.sState);
        submitButton = findViewById(R.id.btnSubmit);

        baseActivity = new BaseActivity();

        stateList = new ArrayList<StateBean>();
        // The returned list replaces the empty one created just above; its size picks the adapter
        // used here and, later, how onClick maps the selected position to a state id.
        stateList = baseActivity.getStateList(this, DatabaseHelper.STATE_TABLE);
        if (stateList.size() > 0) {
            showStateList();
        } else {
            // No stored states: fall back to the bundled state names and ids
            stateIdMap = new HashMap<String, String>();
            String[] stateTextList = this.getResources().getStringArray(R.array.stateOption);
            // The two arrays are read as parallel: entry i of stateOption is paired with entry i
            // of stateID, so they must keep the same length and order, or the loop below throws or
            // pairs a name with the wrong id.
            String[] stateValueList = this.getResources().getStringArray(R.array.stateID);
            ArrayList<String> stateNameList = new ArrayList<String>(Arrays.asList(stateTextList));
            StatusSpinnerAdapter adapter = new StatusSpinnerAdapter(this, R.layout.listview_raw, R.id.desc, stateNameList);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setSelection(2);
            for (int i = 0; i < stateTextList.length; i++) {
                stateIdMap.put(stateTextList[i], stateValueList[i]);
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the snapshots are refreshed here; lastName is set solely by the split
                // below.
                firstName = fnameInput.getText().toString();
                firmValue = firmInput.getText().toString();
                emailValue = emailInput.getText().toString();
                mobileValue = mobileInput.getText().toString();
                refMobileValue = refMobileInput.getText().toString();
                cityValue = cityInput.getText().toString();
                pincodeValue = pincodeInput.getText().toString();
                passwordValue = passwordInput.getText().toString();

                // The name must hold exactly one separating space: "First Last" splits into two
                // parts and passes, "First Middle Last" gives three and is rejected, and a doubled
                // space gives an empty middle part and is rejected too. A trailing space is
                // dropped by split, so "First Last " still passes. Failing here returns before any
                // other check runs.
                String[] fullName = (firstName).split(" ");
                if (fullName.length == 2) {
                    firstName = fullName[0];
                    lastName = fullName[1];
                } else {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsenterspacename), R.drawable.error);
                    fnameInput.requestFocus();
                    return;
                }
                // The checks form one else-if chain, so each click reports only the first failing
                // field and moves focus to it; the request is built only when all of them pass.
                if (firmInput.getText().toString().length() == 0) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmInput.requestFocus();
                } else if (fnameInput.getText().toString().length() == 0) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsenterfullname), R.drawable.error);
                    fnameInput.requestFocus();
                } else if (mobileInput.getText().toString().length() == 0) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileInput.requestFocus();
                } else if (mobileInput.getText().toString().length() != 10) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    mobileInput.requestFocus();
                } else if (cityInput.getText().toString().length() == 0) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsentercitynm), R.drawable.error);
                    cityInput.requestFocus();
                } else if (pincodeInput.getText().toString().length() == 0) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsenterpincode), R.drawable.error);
                    pincodeInput.requestFocus();
                } else if (passwordInput.getText().toString().length() < 6) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                    passwordInput.requestFocus();
                } else if (refMobileInput.getText().toString().length() > 0 && refMobileInput.getText().toString().length() != 10) {
                    BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    refMobileInput.requestFocus();
                } else {
                    // Email is optional as well, and only a non-empty value is passed to
                    // BasePage.isValidEmail; a failed check returns without sending.
                    if (emailInput.getText().toString().length() > 0) {
                        Boolean result = BasePage.isValidEmail(emailValue);
                        Log.d("reesult", result.toString());
                        if (result == false) {
                            BasePage.showToastMessage(MemberRegistration.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                            emailInput.requestFocus();
                            return;
                        }
                    }
                    // getSelectedItemPosition is negative only when the spinner has no selection,
                    // for example when its adapter is empty.
                    if (stateSpinner.getSelectedItemPosition() < 0) {
                        stateSpinner.requestFocus();
                        BasePage.showToastMessage(MemberRegistration.this, "Please Select State", R.drawable.error);
                    } else {
                        int stateId = 0;
                        // This repeats the test from onCreate, so the lookup matches the adapter
                        // that was set. In fallback mode the shown name is mapped back through
                        // stateIdMap, and a missing or empty code becomes 0; otherwise the
                        // position indexes stateList directly.
                        if (stateList.size() == 0) {
                            String stateValue = stateSpinner.getSelectedItem().toString();
                            String stateCode = stateIdMap.get(stateValue);
                            if (stateCode == null || stateCode.equals("")) {
                                stateId = 0;
                            } else
                                stateId = Integer.parseInt(stateCode);
                        } else
                            stateId = stateList.get(stateSpinner.getSelectedItemPosition()).getStateId();

                        try {
                            // The progress dialog opened here is closed in each branch of both
                            // listeners below: success, server refusal, parse failure and network
                            // error.
                            BasePage.showProgressDialog(MemberRegistration.this);
                            final String url = AppSettings.getBaseUrl() + "service.asmx/MemberSignup";
                            // Arguments go to RequestBuilder in its own order, which places the
                            // firm between first and last name; the literals "MSUP" and "3" are
                            // passed unchanged.
                            String request = RequestBuilder.memberSignupRequest("MSUP", firstName, firmValue, lastName, mobileValue, emailValue, refMobileValue, cityValue, "3", stateId, pincodeValue, passwordValue);
                            Request<String> strReq = new StringRequest(Request.Method.POST,
                                    url, new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Log.d("MemberRegistration", response);
                                    // Cancels requests held on AppController's queue under the
                                    // Enquiry_Req tag, the same tag this request is queued with
                                    // below.
                                    AppController.getInstance().getRequestQueue().cancelAll("Enquiry_Req");
                                    try {
                                        // The reply may wrap the JSON in other text, so only the
                                        // span from the first "{" to the last "}" is kept; for
                                        // "<string>{"MRRESP":{...}}</string>" that is the inner
                                        // object. With no brace, indexOf gives -1, substring
                                        // throws, and the catch below shows the generic apology.
                                        String trimmedResponse = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(trimmedResponse);
                                        Log.d("jsonObject", "" + jsonObject);
                                        // The status sits in the MRRESP object as STCODE and
                                        // STMSG; a missing key throws JSONException into the same
                                        // catch.
                                        JSONObject jObj = jsonObject.getJSONObject("MRRESP");

                                        // The status is stored through SessionData and read back
                                        // from there for the check and for the error toast.
                                        SessionData.setStatusMessage(jObj.getString("STMSG"));
                                        SessionData.setStatusCode(jObj.getString("STCODE"));

                                        String sStaus = SessionData.getStatusCode();
                                        // Only status code "0" counts as success. Every other code
                                        // shows the server's own message and leaves the form
                                        // filled.
                                        if (sStaus.equals("0")) {

                                            BasePage.closeProgressDialog();
                                            // The dialog shows the server's STMSG, and the form is
                                            // cleared and the screen left only when the user taps
                                            // OK.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistration.this);
                                            builder.setTitle(R.string.app_name);
                                            builder.setMessage(jObj.getString("STMSG"));

                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The fields are cleared and the spinner reset just
                                                    // before finish, after which the activity is not
                                                    // reused. LoginActivity then opens with the same
                                                    // transition as onBackPressed.
                                                    emailInput.setText("");
                                                    firmInput.setText("");
                                                    fnameInput.setText("");
                                                    lnameInput.setText("");
                                                    mobileInput.setText("");
                                                    refMobileInput.setText("");
                                                    cityInput.setText("");
                                                    pincodeInput.setText("");
                                                    passwordInput.setText("");
                                                    firmInput.requestFocus();
                                                    stateSpinner.setSelection(0);
                                                    finish();
                                                    Intent i = new Intent(MemberRegistration.this, LoginActivity.class);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                                    dialog.dismiss();

                                                }
                                            });
                                            builder.show();
                                        } else {
                                            BasePage.closeProgressDialog();
                                            BasePage.showToastMessage(MemberRegistration.this, SessionData.getStatusMessage(), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        BasePage.closeProgressDialog();
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        BasePage.showToastMessage(MemberRegistration.this, "MemberRegistration  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                    }

                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Every network failure is logged to Crashlytics and the
                                    // dialog is closed. The VolleyError subtype is then tested in
                                    // order to choose the message.
                                    VolleyLog.d("MemberRegistration", "Error: " + error.getMessage());
                                    Crashlytics.logException(error);

                                    BasePage.closeProgressDialog();
                                    // The order matters because NoConnectionError is a subclass of
                                    // NetworkError in Volley, so testing NetworkError first would
                                    // hide the no-connection message.
                                    if (error instanceof TimeoutError) {

                                        BasePage.showToastMessage(MemberRegistration.this,
                                                "MemberRegistration  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else if (error instanceof NoConnectionError) {


                                        BasePage.showToastMessage(MemberRegistration.this,
                                                "MemberRegistration  " + getResources().getString(R.string.checkinternet), R.drawable.error);
                                    } else if (error instanceof AuthFailureError) {

                                        BasePage.showToastMessage(MemberRegistration.this,
                                                "MemberRegistration  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else if (error instanceof ServerError) {

                                        BasePage.showToastMessage(MemberRegistration.this,
                                                "MemberRegistration  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else if (error instanceof NetworkError) {

                                        BasePage.showToastMessage(MemberRegistration.this,
                                                "MemberRegistration  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else {

                                        BasePage.showToastMessage(MemberRegistration.this,
                                                "MemberRegistration  " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    }
                                }
                            }) {

                                @Override
                                protected Map<String, String> getParams() {
                                    // Volley calls this for the POST body and form-encodes the
                                    // map, so the whole RequestBuilder string travels as the
                                    // single field sRequest.
                                    Map<String, String> params = new HashMap<String, String>();

                                    params.put("sRequest", request);

                                    return params;
                                }

                            };

                            // Adding request to request queue
                            strReq.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1));
                            // The DefaultRetryPolicy above allows one retry with a backoff
                            // multiplier of 1, so the second attempt uses the same
                            // BasePage.requestTimeout; the request is queued through AppController
                            // under the Enquiry_Req tag.
                            AppController.getInstance().
                                    addToRequestQueue(strReq, "Enquiry_Req");
                        } catch (Exception e) {

                            // Errors while building or queuing the request are only logged, and no
                            // toast is shown here.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }

            }
        });
    }


}
