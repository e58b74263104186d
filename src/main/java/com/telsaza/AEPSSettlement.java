/*
 * Drives the AEPS settlement screen, where the user moves the available balance either to the
 * wallet or to a saved bank account. onCreate fills both amount fields from the session balance
 * and starts loadBankList, which fills bankList and the spinner from the server. Submit validates
 * the form and calls requestSettlement for a quote. SettlementResponseListener shows that quote in
 * a dialog, and its CONFIRM button, through ConfirmClickListener, calls confirmSettlement. On
 * success the form is reset and loadBalance refreshes the balance, so the quote step must always
 * come before confirmation.
 */
package com.telsaza;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.Globals;
import com.allmodulelib.asynctask.BalanceTask;
import com.allmodulelib.beans.BankDetail;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.interfaces.StringCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.telsaza.adapter.BankSpinnerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AEPSSettlement extends BaseActivity {
    Spinner bankSpinner;
    RadioButton walletRadio;
    private LinearLayout bankLayout;
    TextView selfBankText;
    private EditText availableAmountField;
    private EditText settlementAmountField;
    private EditText remarksField;
    private EditText accountNoField;
    private Button submitButton;
    /**
     * Sent as BID in both requests. It starts at 0 and changes only when a spinner row above
     * position 0 is picked, so switching back to wallet keeps the last chosen id.
     */
    private int bankId=0;
    /**
     * Rows behind the bank spinner, indexed like spinner positions. Row 0 is treated as "no bank
     * chosen" both by the item listener and by the submit checks. loadBankList appends entries to
     * it.
     */
    ArrayList<BankDetail> bankList = new ArrayList<>();
    /**
     * Assigned and shown by SettlementResponseListener when a quote arrives; nothing in this class
     * reads it.
     */
    AlertDialog.Builder alertDialogBuilder;

    @Override
    public void onBackPressed() {
        // Back always returns to HomePage with CLEAR_TOP, so activities above it are dropped, tags
        // the trip with backpage=home, and finishes this screen.
        final Intent intent = new Intent(AEPSSettlement.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_settlement);

        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag and passed through Html.fromHtml so it shows in white
        // on the status-bar colour.
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getResources().getString(R.string.aepsetlemnt) + "</font>"));

        selfBankText=findViewById(R.id.tv_selfbank);
        availableAmountField=findViewById(R.id.avamount);
        settlementAmountField=findViewById(R.id.samount);
        remarksField=findViewById(R.id.remarks);
        accountNoField=findViewById(R.id.acno);
        walletRadio=findViewById(R.id.rd_wallet);
        bankSpinner=findViewById(R.id.bankOption);
        bankLayout=findViewById(R.id.bankLayout);
        submitButton=findViewById(R.id.buttonSubmit);


        // The bank section starts hidden; the radio listener shows it only while the wallet option
        // is unchecked.
        bankLayout.setVisibility(View.GONE);
        bankList = new ArrayList<BankDetail>();
        // The balance string holds a prefix and the amount split by "|", and only the text after
        // the first "|" is used: "X|1520.50" gives "1520.50". Without a "|", indexOf returns -1,
        // so the whole string is used. The available field is then locked, and the settlement
        // field is prefilled with the full balance.
        availableAmountField.setText(SessionData.getBalance().substring(SessionData.getBalance().indexOf("|") + 1));
        availableAmountField.setEnabled(false);
        settlementAmountField.setText(SessionData.getBalance().substring(SessionData.getBalance().indexOf("|") + 1));


        // Unchecking wallet means settling to a bank, so the bank section appears. Checking wallet
        // hides it and moves the spinner back to the placeholder row.
        walletRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!isChecked)
                {
                    bankLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    bankLayout.setVisibility(View.GONE);
                    bankSpinner.setSelection(0);
                }
            }
        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            BankDetail selectedBank;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder and is ignored. A real row copies its numeric bank
                // id into bankId, then fills the account number field and locks it, so the account
                // always matches the chosen bank.
                if(position >0)
                {
                    selectedBank=bankList.get(position);
                    bankId = Integer.parseInt(selectedBank.getBankId());
                    accountNoField.setText(selectedBank.getAccountNo());
                    accountNoField.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The bank list is fetched once, while the screen is built. The spinner gets its adapter
        // only when that response has status 0.
        loadBankList(11);

        selfBankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the self-bank screen with a pagetype marker. This activity is not
                // finished, so the user comes back to the same form.
                Intent pg_intent = new Intent(AEPSSettlement.this, SelfBankMaster.class);
                pg_intent.putExtra("pagetype", "aepssettlement");
                startActivity(pg_intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // The checks run in order, and the first one that fails shows its error and stops. Passing
        // all of them only asks the server for a quote; nothing is settled until the dialog is
        // confirmed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String avamount=availableAmountField.getText().toString();
                String samount=settlementAmountField.getText().toString();
                String acno=accountNoField.getText().toString();

                if(avamount.isEmpty())
                {
                    availableAmountField.setError("Current Available Amount Not Found");
                    availableAmountField.requestFocus();
                }
                else if(samount.isEmpty())
                {
                    settlementAmountField.setError("Please Enter Settlement Amount");
                    settlementAmountField.requestFocus();
                }
                else {

                    // Text that is not a number, such as a lone ".", counts as an amount below
                    // the minimum.
                    double settAmount;
                    try {
                        settAmount=Double.parseDouble(samount);
                    } catch (NumberFormatException e) {
                        settAmount=0;
                    }
                    double avAmount=Double.parseDouble(avamount);

                    // Example with 500 available: entering 0.5 fails the first check, 600 fails
                    // the second, and 500 passes both.
                    if(settAmount <1)
                    {
                        settlementAmountField.setError("Please Enter Valid Settlement Amount");
                        settlementAmountField.requestFocus();
                    }
                    else if(avAmount < settAmount)
                    {
                        settlementAmountField.setError("Insufficient Available Amount for Settlement");
                        settlementAmountField.requestFocus();
                    }
                    else if(!walletRadio.isChecked() && bankSpinner.getSelectedItemPosition() == 0) {
                        BasePage.showMessage(AEPSSettlement.this, "Please Select Bank", R.drawable.error);
                        bankSpinner.requestFocus();
                    }
                    else if(!walletRadio.isChecked() && bankSpinner.getSelectedItemPosition() == 0) {
                        BasePage.showMessage(AEPSSettlement.this, "Please Select Bank", R.drawable.error);
                        bankSpinner.requestFocus();
                    }
                    else if(!walletRadio.isChecked() && acno.isEmpty())
                    {
                        BasePage.showMessage(AEPSSettlement.this, "Please Enter Account No", R.drawable.error);
                        bankSpinner.requestFocus();
                    }
                    else
                    {
                        // The parsed double is passed on, so SAMOUNT is written in Java's double
                        // form: an entry of 250 is sent as "250.0".
                        requestSettlement(settAmount,acno);
                    }
                }
            }
        });


    }

    /**
     * Posts a SOAP GetBankList call through the shared Volley queue under the tag "BankList_Req".
     * On status 0 it appends each returned bank to bankList and sets a BankSpinnerAdapter over the
     * list. Any other status, unparsable reply or network error closes the progress dialog and
     * shows a message.
     */
    private void loadBankList(final int serviceId) {
        try {
            BasePage.showProgressDialog(AEPSSettlement.this);
            // The inner request comes from RequestBuilder with the "GBL" code and the caller's
            // service id, then it is wrapped in the SOAP envelope for the GetBankList method.
            final String requestString = BasePage.buildSoapRequest(RequestBuilder.build("GBL",serviceId), "GetBankList");
            Request<String> bankReq =
                    new StringRequest(Request.Method.POST, "https://www.app-host.example/mRechargewsa/service.asmx",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String server_response) {
                                    Log.d("AEPSSettlement", server_response);
                                    // Once a reply arrives, any other request still queued under
                                    // the same tag is dropped.
                                    AppController.getInstance().getRequestQueue().cancelAll("BankList_Req");

                                    try {
                                        // The reply is a SOAP envelope with JSON inside, so the
                                        // text from the first "{" to the last "}" is cut out and
                                        // parsed. If either brace is missing, substring throws,
                                        // and the generic catch below handles it.
                                        String json_string = server_response.substring(server_response.indexOf("{"), server_response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(json_string);
                                        Log.d("jsonObject",""+jsonObject);
                                        JSONObject responseStatusObject = jsonObject.getJSONObject("MRRESP");
                                        String responseString = responseStatusObject.getString("STCODE");
                                        SessionData.setStatusCode(responseString);

                                        // STCODE is stored in the session and compared as the
                                        // string "0" for success.
                                        if (SessionData.getStatusCode().equals("0")) {
                                            Object json = responseStatusObject.get("STMSG");

                                            // STMSG is an array when there are several banks and a
                                            // single object when there is one. Any other value is
                                            // kept as the status message, and no rows are added.
                                            if (json instanceof JSONArray) {
                                                JSONArray jsonArray = responseStatusObject.getJSONArray("STMSG");

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject json_data = jsonArray.getJSONObject(i);
                                                    BankDetail bankdata = new BankDetail();
                                                    bankdata.setBankId(json_data.getString("BANKID"));
                                                    bankdata.setBankName(json_data.getString("BANKNAME"));
                                                    bankdata.setAccountNo(json_data.getString("ACNO"));
                                                    bankList.add(bankdata);
                                                }

                                            } else if (json instanceof JSONObject) {
                                                JSONObject json_data = responseStatusObject.getJSONObject("STMSG");
                                                BankDetail bankdata = new BankDetail();

                                                bankdata.setBankId(json_data.getString("BANKID"));
                                                bankdata.setBankName(json_data.getString("BANKNAME"));
                                                bankdata.setAccountNo(json_data.getString("ACNO"));
                                                bankList.add(bankdata);

                                            } else {
                                                SessionData.setStatusMessage(responseStatusObject.getString("STMSG"));
                                            }


                                            if (bankList != null) {
                                                // The adapter is built over the whole bankList, so
                                                // row positions line up with bankList indexes for
                                                // the item listener and the submit checks.
                                                BankSpinnerAdapter customAdapter = new BankSpinnerAdapter(AEPSSettlement.this, R.layout.listview_raw, bankList);
                                                bankSpinner.setAdapter(customAdapter);
                                            }
                                            BasePage.closeProgressDialog();
                                        } else {
                                            // A non-zero status shows the server's STMSG text as
                                            // an error.
                                            SessionData.setStatusMessage(responseStatusObject.getString("STMSG"));
                                            BasePage.closeProgressDialog();
                                            BasePage.showMessage(AEPSSettlement.this, SessionData.getStatusMessage(), R.drawable.error);
                                        }

                                    } catch (JSONException e) {
                                        // Both catch branches close the progress dialog, log to
                                        // Crashlytics and show the same fixed apology text.
                                        BasePage.closeProgressDialog();
                                        e.printStackTrace();
                                        String errormsg = "AEPSSettlement  Sorry for the inconvenience. \n Please Try Later";
                                        BasePage.showMessage(AEPSSettlement.this, errormsg, R.drawable.error);
                                        Crashlytics.logException(e);
                                    } catch (Exception e) {
                                        BasePage.closeProgressDialog();
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        String errormsg = "AEPSSettlement  Sorry for the inconvenience. \n Please Try Later";
                                        BasePage.showMessage(AEPSSettlement.this, errormsg, R.drawable.error);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("AEPSSettlement", "Error: " + error.getMessage());
                                    Crashlytics.logException(error);
                                    BasePage.closeProgressDialog();
                                    // Network and HTTP failures are turned into user text by
                                    // getVolleyErrorMessage, after closing the dialog.
                                    String errormsg = getVolleyErrorMessage(AEPSSettlement.this, "AEPSSettlement", error);
                                    BasePage.showMessage(AEPSSettlement.this, errormsg, R.drawable.error);
                                }
                            }) {

                        @Override
                        public byte[] getBody() {
                            // The SOAP text is sent as the raw POST body, in the platform default
                            // charset, with the soap+xml content type below.
                            return requestString.getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/soap+xml";
                        }
                    };

            int socketTimeout = BasePage.requestTimeout;

            // Uses the shared timeout with one retry and a backoff multiplier of 1, so a timed-out
            // call is tried once more with the same timeout.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
            bankReq.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(bankReq, "BankList_Req");
        } catch (Exception e) {

            // Failures while building or queueing the request are only printed and logged to
            // Crashlytics.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
    /**
     * Asks BalanceTask for a fresh "GetBalance". In the callback, BasePage.refreshBalance runs
     * first, then both amount fields are reset to the part of the session balance after "|".
     */
    private void loadBalance()
    {
        try
        {

            StringCallback loadbalresponse = new StringCallback() {
                @Override
                public void onResult(String result) {
                    BasePage.refreshBalance(AEPSSettlement.this);
                    availableAmountField.setText(SessionData.getBalance().substring(SessionData.getBalance().indexOf("|") + 1));
                    settlementAmountField.setText(SessionData.getBalance().substring(SessionData.getBalance().indexOf("|") + 1));
                }
            };
            BalanceTask getBalance = new BalanceTask(AEPSSettlement.this, loadbalresponse, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", false);
            getBalance.sendRequest("GetBalance");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Quote step. With no network it shows the check-internet message and sends nothing. Otherwise
     * it posts an ASR request built from the session credentials and the form, and
     * SettlementResponseListener handles the reply.
     */
    private void requestSettlement(double amt,String acno){
        try
        {

            if (!BasePage.isNetworkAvailable(AEPSSettlement.this))
            {
                String message=getResources().getString(R.string.checkinternet);
                BasePage.showMessage(AEPSSettlement.this, message, R.drawable.error);
            }
            else
            {
                StringBuilder stringBuilder=new StringBuilder();
                stringBuilder.append("<MRREQ>");
                stringBuilder.append("<REQTYPE>ASR</REQTYPE>");
                stringBuilder.append("<MOBILENO>"+SessionData.getMobileNo().trim()+"</MOBILENO>");
                stringBuilder.append("<SMSPWD>"+SessionData.getSmsPassword().trim()+"</SMSPWD>");
                // STYPE is 1 when the wallet option is checked and 2 otherwise. bankId is sent in
                // both modes.
                stringBuilder.append("<STYPE>"+ (walletRadio.isChecked() ? 1 : 2)+"</STYPE>");
                stringBuilder.append("<SAMOUNT>"+amt+"</SAMOUNT>");
                stringBuilder.append("<BID>"+bankId+"</BID>");
                // The account number is HTML-encoded so characters like < or & cannot break the
                // XML request.
                stringBuilder.append("<ACNO>"+TextUtils.htmlEncode(acno)+"</ACNO>");
                stringBuilder.append("</MRREQ>");

                String requestString = BasePage.buildSoapRequest(stringBuilder.toString(), "AEPSSettlementRequest");
                BasePage.showProgressDialog(AEPSSettlement.this);

                // This call goes through the Fast Android Networking client, not Volley, tagged
                // and given HIGH priority, to the OtherService endpoint.
                ANRequest.PostRequestBuilder settlementRequest=AndroidNetworking.post("https://www.app-host.example/mRechargewsa/OtherService.asmx");
                settlementRequest.setContentType("application/soap+xml");
                settlementRequest.addByteBody(requestString.getBytes());
                settlementRequest.setTag("AEPSSettlementRequest");
                settlementRequest.setPriority(Priority.HIGH);

                // The listener keeps amt and acno, so the quote dialog and the later confirm
                // request use the same values that were quoted.
                SettlementResponseListener responseListener=new SettlementResponseListener(this, amt, acno);

                settlementRequest.build().getAsString(responseListener);

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Confirm step, called from ConfirmClickListener, which is why it is not private. It sends an
     * ASCR request with the same fields as the quote plus the HTML-encoded remarks.
     */
    final void confirmSettlement(double amt,String acno){
        try
        {

            if (!BasePage.isNetworkAvailable(AEPSSettlement.this))
            {
                String message=getResources().getString(R.string.checkinternet);
                BasePage.showMessage(AEPSSettlement.this, message, R.drawable.error);
            }
            else
            {
                StringBuilder stringBuilder=new StringBuilder();
                stringBuilder.append("<MRREQ>");
                stringBuilder.append("<REQTYPE>ASCR</REQTYPE>");
                stringBuilder.append("<MOBILENO>"+SessionData.getMobileNo().trim()+"</MOBILENO>");
                stringBuilder.append("<SMSPWD>"+SessionData.getSmsPassword().trim()+"</SMSPWD>");
                // STYPE and BID are read from the UI and bankId at confirm time, while the amount
                // and account number come from the quote.
                stringBuilder.append("<STYPE>"+ (walletRadio.isChecked() ? 1 : 2)+"</STYPE>");
                stringBuilder.append("<SAMOUNT>"+amt+"</SAMOUNT>");
                stringBuilder.append("<BID>"+bankId+"</BID>");
                stringBuilder.append("<ACNO>"+TextUtils.htmlEncode(acno)+"</ACNO>");
                stringBuilder.append("<REMARKS>"+TextUtils.htmlEncode(remarksField.getText().toString())+"</REMARKS>");
                stringBuilder.append("</MRREQ>");

                String requestString = BasePage.buildSoapRequest(stringBuilder.toString(), "AEPSSettlementConfirmRequest");
                BasePage.showProgressDialog(AEPSSettlement.this);

                ANRequest.PostRequestBuilder confirmSettlementRequest=AndroidNetworking.post("https://www.app-host.example/mRechargewsa/OtherService.asmx");
                confirmSettlementRequest.setContentType("application/soap+xml");
                confirmSettlementRequest.addByteBody(requestString.getBytes());
                confirmSettlementRequest.setTag("AEPSSettlementConfirmRequest");
                confirmSettlementRequest.setPriority(Priority.HIGH);

                StringRequestListener responseListener = new StringRequestListener() {
                    @Override
                    public void onResponse(String responseMessage) {
                        // An empty reply only closes the progress dialog and shows nothing.
                        if(!responseMessage.isEmpty())
                        {
                            try {
                                String json_string = responseMessage.substring(responseMessage.indexOf("{"), responseMessage.lastIndexOf("}") + 1);
                                JSONObject jsonObject = new JSONObject(json_string);
                                JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                                // STCODE is read as an int here. A non-numeric value makes getInt
                                // throw, which lands in the generic catch.
                                int responseStatus = responseObject.getInt("STCODE");

                                BasePage.closeProgressDialog();
                                Log.d("DevLog", responseObject.toString());

                                // On success the form is reset: wallet checked, both amount fields
                                // set to the BAL in the reply, spinner on the placeholder, account
                                // and remarks cleared. loadBalance then refreshes the session
                                // balance and overwrites both amount fields again.
                                if (responseStatus == 0)
                                {
                                    String errorMessage = responseObject.getString("STMSG");
                                    BasePage.showMessage(AEPSSettlement.this, errorMessage, R.drawable.success);
                                    walletRadio.setChecked(true);
                                    availableAmountField.setText(responseObject.getString("BAL"));
                                    settlementAmountField.setText(responseObject.getString("BAL"));
                                    bankSpinner.setSelection(0);
                                    accountNoField.setText("");
                                    remarksField.setText("");
                                    loadBalance();
                                }
                                else
                                {
                                    String errorMessage = responseObject.getString("STMSG");
                                    BasePage.showMessage(AEPSSettlement.this, errorMessage, R.drawable.error);
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                BasePage.closeProgressDialog();
                                String message=getResources().getString(R.string.common_error);
                                BasePage.showMessage(AEPSSettlement.this, message, R.drawable.error);
                            }
                        }
                        else
                        {
                            BasePage.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The code and body are logged only when the error carries a non-zero
                        // code; the detail is always logged.
                        if (anError.getErrorCode() != 0) {
                            Log.d("DevLog", "onError errorCode : " + anError.getErrorCode());
                            Log.d("DevLog", "onError errorBody : " + anError.getErrorBody());
                        }
                        Log.d("DevLog", "onError errorDetail : " + anError.getErrorDetail());

                        BasePage.closeProgressDialog();
                        String message=AEPSSettlement.this.getResources().getString(R.string.common_error);
                        BasePage.showMessage(AEPSSettlement.this, message, R.drawable.error);
                    }
                };

                confirmSettlementRequest.build().getAsString(responseListener);

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(Globals.memberLevel >= Globals.retailerLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the status and sign-out items are handled, and every selection returns true as
        // consumed.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_recharge_status:
                openRechargeStatus(AEPSSettlement.this);
                break;
            case R.id.action_signout:
                signOut(AEPSSettlement.this);

                break;

        }
        return true;
    }

}
