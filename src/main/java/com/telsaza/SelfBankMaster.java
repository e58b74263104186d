/*
 * Lets the signed-in member pick a bank from a server-supplied list, enter branch and account
 * details, and register that account as their own bank, while listing the banks already saved.
 * onCreate starts two independent Volley SOAP calls: loadBankList fills the pick list behind the
 * AutoCompleteTextView, and loadMemberSelfBanks fills the RecyclerView. Picking a bank stores its
 * name and id in fields that the submit handler reads. After checking the form, the handler sends
 * the new account through the AndroidNetworking client and reloads the saved list on success. Each
 * reply wraps a JSON object whose MRRESP holds STCODE and STMSG, and status codes and messages go
 * through SessionData.
 */
package com.telsaza;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.model.BankDetail;
import com.telsaza.adapter.BankListAdapter;
import com.telsaza.adapter.SelfBankAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfBankMaster extends BaseActivity{

    /**
     * Banks the member can choose from, rebuilt as a new list on every successful bank-list reply
     * and used by bankAdapter for the dropdown.
     */
    ArrayList<BankDetail> bankList;
    /**
     * Banks the member has already saved, rebuilt on each successful reload and shown through
     * memberBankAdapter.
     */
    ArrayList<BankDetail> memberBanks;
    RecyclerView bankRecyclerView;
    SelfBankAdapter memberBankAdapter;
    BankListAdapter bankAdapter;
    AutoCompleteTextView bankListView;
    EditText accountNoField, accountNameField, ifscField, accountTypeField;
    EditText branchNameField;
    Button submitButton;
    /**
     * Boxed id of the bank picked in the dropdown; it stays null until the item click listener
     * sets it.
     */
    Long selectedBankId;
    /**
     * Name of the picked bank; the empty string means nothing is picked, which is the submit
     * handler's first check, and a successful save resets it to empty.
     */
    String selectedBankName = "";

    /**
     * Builds a GBL request with the session's mobile number and SMS password, wraps it in a SOAP
     * envelope and queues it under the tag "GetBankList". The method returns at once, and the list
     * arrives later in onResponse, which binds a new BankListAdapter to the dropdown.
     */
    private void loadBankList() {
        try {
            String request = "<MRREQ><REQTYPE>GBL</REQTYPE><MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD><TYPE>12</TYPE></MRREQ>";
            String encrequest = BasePage.buildSoapRequest(request, "GetBankList");

            Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.rechargeportal.example/mRechargewsa/service.asmx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("GetBankList", response);

                    String cStr = response;

                    // Cancels any other requests still queued under the same tag, so older
                    // duplicate bank-list calls do not deliver later.
                    AppController.getInstance().getRequestQueue().cancelAll("GetBankList");
                    JSONObject mainObjectJson = null;

                    try {
                        // The JSON payload is embedded in the SOAP response
                        String resultStr = cStr.substring(cStr.indexOf("{"), cStr.lastIndexOf("}") + 1);
                        // If the reply has no brace, indexOf returns -1 and substring throws
                        // StringIndexOutOfBoundsException, which the generic Exception handler
                        // below reports as a failed load; for "<r>{"MRRESP":{…}}</r>" the cut
                        // keeps just the JSON.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        Log.d("jsonObject", "" + jsonObject);
                        mainObjectJson = jsonObject.getJSONObject("MRRESP");
                        String responseCode = mainObjectJson.getString("STCODE");
                        // The status code is kept in shared session state, so any later reader of
                        // SessionData sees the result of whichever request answered last.
                        SessionData.setStatusCode(responseCode);

                        // Only the code "0" counts as success; any other code shows the server's
                        // STMSG as an error message.
                        if (SessionData.getStatusCode().equals("0")) {
                            bankList = new ArrayList<BankDetail>();
                            // STMSG varies in shape: an array when there are several banks, a
                            // single object when there is one, and any other value, such as a
                            // plain string, is stored as the status message.
                            Object stCodeObj = mainObjectJson.get("STMSG");
                            if (stCodeObj instanceof JSONArray){
                                JSONArray stCodeArray = mainObjectJson.getJSONArray("STMSG");
                                for (int i = 0; i < stCodeArray.length(); i++) {
                                    JSONObject bankJson = stCodeArray.getJSONObject(i);
                                    BankDetail sch = new BankDetail();
                                    sch.setBankId(bankJson.getLong("BANKID"));
                                    sch.setBankName(bankJson.getString("BANKNAME"));
                                    bankList.add(sch);
                                    BasePage.closeProgressDialog();
                                }
                            }else if (stCodeObj instanceof JSONObject){
                                JSONObject bankJson = mainObjectJson.getJSONObject("STMSG");
                                BankDetail sch = new BankDetail();
                                sch.setBankId(bankJson.getLong("BANKID"));
                                sch.setBankName(bankJson.getString("BANKNAME"));
                                bankList.add(sch);
                                BasePage.closeProgressDialog();
                            }else{
                                SessionData.setStatusMessage(mainObjectJson.getString("STMSG"));
                                BasePage.closeProgressDialog();
                            }
                            BasePage.closeProgressDialog();
                            // bankList was assigned just above, so this branch always runs, and a
                            // reply with no banks binds an empty adapter.
                            if (bankList != null) {
                                bankAdapter = new BankListAdapter(SelfBankMaster.this, R.layout.listview_raw, bankList);
                                bankListView.setAdapter(bankAdapter);

                                BasePage.closeProgressDialog();
                            }

                        } else {
                            SessionData.setStatusMessage(mainObjectJson.getString("STMSG"));
                            BasePage.showMessage(SelfBankMaster.this, SessionData.getStatusMessage(), R.drawable.error);
                            BasePage.closeProgressDialog();
                        }

                        BasePage.closeProgressDialog();
                    } catch (JSONException e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        BasePage.showMessage(SelfBankMaster.this, "GetBankList  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showMessage(SelfBankMaster.this, "GetBankList  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts arrive here, and getVolleyErrorMessage turns
                    // the VolleyError into the text shown to the user.
                    VolleyLog.d("GetBankList", "Error: " + error.getMessage());
                    Crashlytics.logException(error);

                    BasePage.closeProgressDialog();
                    BasePage.closeProgressDialog();
                    BasePage.showMessage(SelfBankMaster.this, getVolleyErrorMessage(SelfBankMaster.this, "GetBankList", error), R.drawable.error);

                }
            }) {

                // Replaces Volley's default form-encoded content type so the server reads the body
                // as SOAP.
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() {
                    // Sends the SOAP envelope built before the request; String.getBytes() encodes
                    // it in the platform default charset.
                    return encrequest.getBytes();
                }

            };

            // Allows one retry; Volley raises the timeout by timeout × 1.0 before retrying, so the
            // second try waits twice as long as the first.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(retryPolicy);
            AppController.getInstance().addToRequestQueue(stringRequest, "GetBankList");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);

        }
    }

    /**
     * Builds a GSBL request with the session credentials and posts it to the second service
     * endpoint under the tag "getMemberSelfBank". It is called from onCreate and again after each
     * successful save, so the list on screen is replaced by the server's current one.
     */
    private void loadMemberSelfBanks() {
        try {
            String request = "<MRREQ><REQTYPE>GSBL</REQTYPE><MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD></MRREQ>";
            String encrequest = BasePage.buildSoapRequest(request, "GetMemberSelfBank");

            Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.rechargeportal.example/mRechargewsa/OtherService.asmx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("GetMemberSelfBank", response);

                    String cStr = response;

                    // The tag here matches the one used when queuing, so other pending saved-bank
                    // reloads are dropped once one reply lands.
                    AppController.getInstance().getRequestQueue().cancelAll("getMemberSelfBank");
                    JSONObject mainObjectJson = null;

                    try {
                        // The JSON payload is embedded in the SOAP response
                        String resultStr = cStr.substring(cStr.indexOf("{"), cStr.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(resultStr);
                        Log.d("jsonObject", "" + jsonObject);
                        mainObjectJson = jsonObject.getJSONObject("MRRESP");
                        String responseCode = mainObjectJson.getString("STCODE");
                        SessionData.setStatusCode(responseCode);

                        // Same success rule as the bank list: only STCODE "0" fills the list, and
                        // otherwise STMSG is shown as an error.
                        if (SessionData.getStatusCode().equals("0")) {
                            memberBanks = new ArrayList<BankDetail>();
                            Object stCodeObj = mainObjectJson.get("STMSG");
                            if (stCodeObj instanceof JSONArray){
                                JSONArray stCodeArray = mainObjectJson.getJSONArray("STMSG");
                                for (int i = 0; i < stCodeArray.length(); i++) {
                                    JSONObject bankJson = stCodeArray.getJSONObject(i);
                                    // Each saved entry maps the short keys BNM, BRNM, ACNO, ACNM,
                                    // IFSC and ACTY onto the BankDetail fields that
                                    // SelfBankAdapter displays.
                                    BankDetail sch = new BankDetail();
                                    sch.setBankName(bankJson.getString("BNM"));
                                    sch.setBranchName(bankJson.getString("BRNM"));
                                    sch.setAccountNo(bankJson.getString("ACNO"));
                                    sch.setAccountName(bankJson.getString("ACNM"));
                                    sch.setIfscCode(bankJson.getString("IFSC"));
                                    sch.setAccountType(bankJson.getString("ACTY"));
                                    memberBanks.add(sch);
                                    BasePage.closeProgressDialog();
                                }
                            }else if (stCodeObj instanceof JSONObject){
                                JSONObject bankJson = mainObjectJson.getJSONObject("STMSG");
                                BankDetail sch = new BankDetail();
                                sch.setBankName(bankJson.getString("BNM"));
                                sch.setBranchName(bankJson.getString("BRNM"));
                                sch.setAccountName(bankJson.getString("ACNM"));
                                sch.setAccountNo(bankJson.getString("ACNO"));
                                sch.setIfscCode(bankJson.getString("IFSC"));
                                sch.setAccountType(bankJson.getString("ACTY"));
                                memberBanks.add(sch);
                            }else{
                                SessionData.setStatusMessage(mainObjectJson.getString("STMSG"));
                            }

                            if (memberBanks != null) {
                                memberBankAdapter = new SelfBankAdapter(SelfBankMaster.this, memberBanks, R.layout.selfbank_list);
                                // A new layout manager, animator and adapter are set on every
                                // load, so a reload after a save fully replaces the previous rows.
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(SelfBankMaster.this);
                                bankRecyclerView.setLayoutManager(mLayoutManager);
                                bankRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                bankRecyclerView.setAdapter(memberBankAdapter);
                            }

                        } else {
                            SessionData.setStatusMessage(mainObjectJson.getString("STMSG"));
                            BasePage.showMessage(SelfBankMaster.this, SessionData.getStatusMessage(), R.drawable.error);
                        }

                    } catch (JSONException e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        BasePage.showMessage(SelfBankMaster.this, "GetMemberSelfBank  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showMessage(SelfBankMaster.this, "GetMemberSelfBank  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("GetMemberSelfBank", "Error: " + error.getMessage());
                    Crashlytics.logException(error);

                    BasePage.closeProgressDialog();
                    BasePage.showMessage(SelfBankMaster.this, getVolleyErrorMessage(SelfBankMaster.this, "GetMemberSelfBank", error), R.drawable.error);

                }
            }) {

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() {
                    return encrequest.getBytes();
                }

            };

            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(retryPolicy);
            AppController.getInstance().addToRequestQueue(stringRequest, "getMemberSelfBank");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            // Unlike the bank-list loader, a failure while building or queuing this request also
            // closes the progress dialog.
            BasePage.closeProgressDialog();

        }
    }

    /**
     * Sets the layout, styles the action bar, binds the views, starts both loads, then attaches
     * the dropdown and submit listeners. Volley delivers replies on the main thread after onCreate
     * returns, so the listeners are attached before any reply can fill the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfbankmaster);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // Html.fromHtml applies the font tag so the title text is drawn in white on the colored
        // bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_selfbankmaster) + "</font>"));

        bankListView = findViewById(R.id.bankList);
        branchNameField = findViewById(R.id.branchName);
        bankRecyclerView = findViewById(R.id.bankList_lv);
        accountNoField = findViewById(R.id.AccountNo);
        accountNameField = findViewById(R.id.AccountName);
        ifscField = findViewById(R.id.ifscCode);
        accountTypeField = findViewById(R.id.accType);
        submitButton = findViewById(R.id.btnSubmit);

        loadBankList();
        loadMemberSelfBanks();

        // Picking an entry copies that BankDetail's name and id into the selection fields and
        // writes the name back into the text box.
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Guards against a click on an adapter that has no entries.
                if (bankAdapter.getCount() > 0) {
                    BankDetail sch = bankAdapter.getItem(pos);
                    selectedBankName = sch.getBankName();
                    selectedBankId = sch.getBankId();
                    SelfBankMaster.this.bankListView.setText(selectedBankName);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Checks run in this order: bank picked, bank id nonzero, branch, account number,
                // account holder name, IFSC. The first one that fails shows a message, focuses its
                // field and returns, and the account type may be left empty.
                if (selectedBankName.equals("")) {
                    BasePage.showMessage(SelfBankMaster.this, "Please Select Bank", R.drawable.error);
                    bankListView.requestFocus();
                    return;
                }
                if (selectedBankId == 0){
                    BasePage.showMessage(SelfBankMaster.this, "Please Select Bank", R.drawable.error);
                    bankListView.requestFocus();
                    return;
                }
                // Only an exactly empty string is rejected, so a field holding only spaces passes.
                if (branchNameField.getText().toString().equals("")) {
                    BasePage.showMessage(SelfBankMaster.this, "Please Enter Branch Name", R.drawable.error);
                    branchNameField.requestFocus();
                    return;
                }
                if (accountNoField.getText().toString().equals("")) {
                    BasePage.showMessage(SelfBankMaster.this, "Please Enter Account Number", R.drawable.error);
                    accountNoField.requestFocus();
                    return;
                }
                if (accountNameField.getText().toString().equals("")) {
                    BasePage.showMessage(SelfBankMaster.this, "Please Enter Account Holder Name", R.drawable.error);
                    accountNameField.requestFocus();
                    return;
                }
                if (ifscField.getText().toString().equals("")) {
                    BasePage.showMessage(SelfBankMaster.this, "Please Enter IFSC Code", R.drawable.error);
                    ifscField.requestFocus();
                    return;
                }

                // Opened before the request, and each path through the listener below closes it
                // again.
                BasePage.showProgressDialog(SelfBankMaster.this);

                // Typed values go through TextUtils.htmlEncode so characters such as <, & and
                // quotes become entities and cannot alter the XML; for example "A&B" is sent as
                // "A&amp;B". The numeric bank id is inserted as is.
                String request = "<MRREQ><REQTYPE>AMSB</REQTYPE><MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword()
                        + "</SMSPWD><BKID>" + selectedBankId + "</BKID><BRNM>" + TextUtils.htmlEncode(branchNameField.getText().toString()) + "</BRNM><ACNO>" + TextUtils.htmlEncode(accountNoField.getText().toString()) + "</ACNO>"
                        + "<IFSC>" + TextUtils.htmlEncode(ifscField.getText().toString()) + "</IFSC><ACTP>" + TextUtils.htmlEncode(accountTypeField.getText().toString()) + "</ACTP><ACNM>" + TextUtils.htmlEncode(accountNameField.getText().toString()) + "</ACNM></MRREQ>";
                String encrequest = BasePage.buildSoapRequest(request, "AddMemberSelfBank");

                // The save goes through the AndroidNetworking client, not the Volley queue, tagged
                // "AddMemberSelfBank" and sent at high priority.
                ANRequest.PostRequestBuilder pojoRequest = AndroidNetworking.post("https://www.rechargeportal.example/mRechargewsa/OtherService.asmx");
                pojoRequest.setContentType("application/soap+xml");
                pojoRequest.addByteBody(encrequest.getBytes());
                pojoRequest.setTag("AddMemberSelfBank");
                pojoRequest.setPriority(Priority.HIGH);
                pojoRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // A nonzero error code means the server replied with an HTTP error, so
                        // code, body and detail are logged; otherwise only the detail is logged,
                        // as for a connection failure.
                        Log.d("PayUMoneySDK Sample", anError.getErrorCode() != 0 ?(anError.getErrorCode()+ "-" + anError.getErrorBody()+ "-" + anError.getErrorDetail()):anError.getErrorDetail());
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(SelfBankMaster.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String cStr) {
                        // An empty body only closes the progress dialog opened before the
                        // request, and no message is shown.
                        if (!cStr.isEmpty()) {
                            try {
                                JSONObject mainObjectJson = null;
                                String resultStr = cStr.substring(cStr.indexOf("{"), cStr.lastIndexOf("}") + 1);

                                JSONObject jsonObject = new JSONObject(resultStr);
                                mainObjectJson = jsonObject.getJSONObject("MRRESP");
                                // STCODE is read as an int here, and org.json's getInt also
                                // accepts a numeric string such as "0", so both reply forms
                                // compare with 0.
                                int responseCode = mainObjectJson.getInt("STCODE");
                                String respMessage = mainObjectJson.getString("STMSG");

                                // After a successful save, the form and the picked bank are
                                // cleared, and the saved-bank list is reloaded.
                                if (responseCode == 0) {
                                    BasePage.showMessage(SelfBankMaster.this, respMessage, R.drawable.success);
                                    bankListView.setText("");
                                    branchNameField.setText("");
                                    accountNoField.setText("");
                                    accountNameField.setText("");
                                    ifscField.setText("");
                                    accountTypeField.setText("");
                                    // With the name cleared, the next submit stops at the first
                                    // check until another bank is picked from the dropdown.
                                    selectedBankName = "";
                                    // Reloading shows the newly saved account in the list below
                                    // the form.
                                    loadMemberSelfBanks();
                                } else {
                                    BasePage.showMessage(SelfBankMaster.this, respMessage, R.drawable.error);
                                }

                                // Reached after both the success and the failure message, so the
                                // dialog closes once the outcome is shown.
                                BasePage.closeProgressDialog();

                            } catch (Exception e) {
                                BasePage.closeProgressDialog();
                                e.printStackTrace();
                                BasePage.showMessage(SelfBankMaster.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            BasePage.closeProgressDialog();
                        }
                    }
                });
            }

        });

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // The launching intent must carry a "pagetype" extra, because equals is called on it
        // directly; "aepssettlement" returns to AEPSSettlement, and any other value goes to
        // HomePage.
        if (getIntent().getStringExtra("pagetype").equals("aepssettlement")) {
            intent = new Intent(SelfBankMaster.this, AEPSSettlement.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the task and
            // removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(SelfBankMaster.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tells HomePage which section to open when it is reached through this back path.
            intent.putExtra("backpage", "profile");
        }

        startActivity(intent);
        // Must follow startActivity to apply the slide-in and slide-out animations to this
        // transition, and finish then removes this screen from the stack.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
