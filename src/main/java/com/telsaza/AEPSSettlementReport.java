/*
 * Shows a screen that fetches report rows for a chosen status and date range from a SOAP service
 * and lists them. onCreate wires the views, fills the status spinner and its label-to-code map,
 * sets both dates to today and loads all statuses once. The date pickers update static date fields
 * and the date text views, and the search button reads the spinner and those text views before
 * calling loadReport. loadReport shows a progress dialog and posts the request; its callback
 * parses JSON out of the reply, refills the static transactions list and binds an adapter or shows
 * the not-found text. Every callback path closes the dialog, and onPause closes it as well.
 */
package com.telsaza;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.SettlementReportItem;
import com.allmodulelib.beans.SessionData;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.telsaza.adapter.SettlementReportAdapter;
import com.telsaza.adapter.StatusSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AEPSSettlementReport  extends BaseActivity {

    /**
     * Both dialogs are built anew on each tap of their date view, so each one opens on the date
     * chosen last.
     */
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * Replaced with a fresh list on each reply whose STCODE is 0 and then handed to the adapter;
     * it is left as it was after errors or a nonzero STCODE. Being static, it outlives this
     * activity instance.
     */
    public static ArrayList<SettlementReportItem> transactions;

    /**
     * Set only by the search button, from the date views' text. After a picker has been used, that
     * text ends in a space, and the space is sent to the server as is.
     */
    String fromDate,toDate;
    Button searchButton;

    /**
     * Maps each spinner label to the code sent in the ST element, e.g. "Pending" to "0". It is
     * filled once in onCreate.
     */
    HashMap<String, String> statusCodes;
    String  statusCode;

    Calendar calendar;

    String dateText;
    ImageView filterIcon;
    LinearLayout contentLayout;

    TextView toDateView;
    TextView fromDateView;

    /**
     * Months here are 1-based, unlike Calendar and DatePicker, so each conversion adds or
     * subtracts one. These fields are static and shared across instances, but onCreate resets them
     * to today.
     */
    static int fromYear ;
    static int fromMonth ;
    static int fromDay ;

    static int toYear ;
    static int toMonth ;
    static int toDay ;

    Spinner statusSpinner,operatorSpinner;
    RecyclerView reportList;
    TextView notFoundView;

    @Override
    public void onBackPressed() {
        // Opens HomePage instead of calling super, passing backpage set to report.
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomePage in the task.
        Intent i = new Intent(AEPSSettlementReport.this,
                HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage","report");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left,
                R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_settelmentreport);

        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.settlement_report) + "</font>"));
        statusCodes = new HashMap<>();


        fromDateView =findViewById(R.id.setTrnFromdate);
        toDateView = findViewById(R.id.setTrnTodate);
        statusSpinner = findViewById(R.id.trn_status);
        operatorSpinner = findViewById(R.id.trn_operator);
        // The operator spinner is hidden because loadReport sends no operator, only a status and
        // two dates.
        operatorSpinner.setVisibility(View.GONE);
        searchButton = findViewById(R.id.btn_trnreport);
        reportList = findViewById(R.id.listTrnReport);
        notFoundView = findViewById(R.id.trnnotfound);
        filterIcon = findViewById(R.id.imagefiltter);
        contentLayout = findViewById(R.id.layout_aepssettelmentreport);

        // A load that returns rows hides this filter panel, and tapping the icon is the only way
        // to show it again.
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        // The two arrays are parallel: the label at index i maps to the code at index i, so they
        // must keep the same length and order. "All Status" maps to -1, the code the first load
        // uses.
        String[] statusList = {"All Status", "Pending", "Success", "Reversed", "Failed", "Hold"};
        String[] statusValues = {"-1", "0", "1", "2", "3", "4"};


        ArrayList<String> statusNames = new ArrayList<String>(Arrays.asList(statusList));
        for (int i = 0; i < statusList.length; i++) {
            statusCodes.put(statusList[i], statusValues[i]);
        }

        StatusSpinnerAdapter statusAdapter = new StatusSpinnerAdapter(this,
                R.layout.listview_raw, R.id.desc, statusNames);
        statusSpinner.setAdapter(statusAdapter);

        // Calendar.MONTH is 0-based, so the third month reads as 2 and is stored as 3. The pickers
        // are later given the stored month minus one.
        calendar = Calendar.getInstance();
        fromYear  = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        // Day and month are not zero-padded. This initial text also has no trailing space, unlike
        // the text the pickers set.
        dateText = fromDay + "/" + fromMonth + "/"
                + fromYear;
        fromDateView.setText(dateText);
        toDateView.setText(dateText);

        // Loads all statuses for today as soon as the screen opens, before the user searches.
        loadReport("-1", dateText, dateText);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored from date, with the 1-based month turned back
                // into the picker's 0-based one.
                fromDatePicker = new DatePickerDialog(AEPSSettlementReport.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        fromDay = dayOfMonth;
                        fromMonth = month + 1;
                        fromYear = year;
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear +" ");
                    }
                },fromYear, fromMonth-1, fromDay);
                fromDatePicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the from-date picker and updates only the to-date fields, so the two
                // dates are never checked against each other.
                toDatePicker = new DatePickerDialog(AEPSSettlementReport.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        toDay = dayOfMonth;
                        toMonth = month + 1;
                        toYear = year;
                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear +" ");
                    }
                },toYear, toMonth-1, toDay);
                toDatePicker.show();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spinner reports a position of -1 when nothing is selected. In that case the user
                // is asked to pick a status and no request is sent.
                if (statusSpinner.getSelectedItemPosition() < 0) {
                    BasePage.showMessage(AEPSSettlementReport.this, getResources().getString(R.string.plsselectstatusoption), R.drawable.error);
                    statusSpinner.requestFocus();
                } else {
                    String selectedStatus = statusSpinner.getSelectedItem().toString();
                    // The lookup expects the selected item's text to equal one of the labels in
                    // statusList. The dates come from the views' text, not from the static ints.
                    statusCode = statusCodes.get(selectedStatus);
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();
                    loadReport(statusCode, fromDate, toDate);
                }
            }
        });
    }

    /**
     * Sends one report request and renders the reply. With no network, only a message is shown.
     * Otherwise the progress dialog is shown before the request is built. An exception while
     * building or queuing the request goes to the outer catch, which logs it to Crashlytics.
     */
    private void loadReport(String statusCode, String fromDate, String toDate) {
        try {
            if (BasePage.isNetworkAvailable(this)) {
                BasePage.showProgressDialog(this);
                // The XML carries the request type ASRR, the session's mobile number and SMS
                // password, both dates as given and the trimmed status code. It is passed to
                // buildSoapRequest together with the name AEPSSettlementReport, and the returned
                // string becomes the POST body.
                String URL = BasePage.buildSoapRequest("<MRREQ><REQTYPE>ASRR</REQTYPE><MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO>" +
                                "<SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD>" +
                                "<FDT>" + fromDate + "</FDT><TDT>" + toDate + "</TDT>" +
                                "<ST>" + statusCode.trim() + "</ST></MRREQ>",
                        "AEPSSettlementReport");
                // The body is posted with the SOAP 1.2 media type application/soap+xml to
                // OtherService.asmx under the configured base URL.
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppSettings.getBaseUrl()
                        + "OtherService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(URL.getBytes());
                // The tag names this request inside the networking library, so it can be found by
                // that name, for example to cancel it.
                request.setTag("AEPSSettlementReport");
                request.setPriority(Priority.HIGH);
                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // A nonzero code means the server answered with an error status, so its
                        // code and body are logged; with zero, only the detail is logged. Either
                        // way the dialog closes and a generic error message is shown.
                        if (anError.getErrorCode() != 0) {
                            Log.d("Alex", "onError errorCode : " + anError.getErrorCode());
                            Log.d("Alex", "onError errorBody : " + anError.getErrorBody());
                            Log.d("Alex", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("Alex", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(AEPSSettlementReport.this,
                                getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty response only closes the progress dialog, with no message.
                        if (!response.isEmpty()) {
                            try {
                                // The reply wraps JSON in other text, so only the span from the
                                // first "{" through the last "}" is parsed. If a brace is missing,
                                // indexOf gives -1, substring throws, and the catch below shows
                                // the error.
                                String responseJson = response.substring(response.indexOf("{"),
                                        response.lastIndexOf("}") + 1);
                                JSONObject object = new JSONObject(responseJson);
                                // MRRESP and STCODE must both be present, because a missing key
                                // throws into the catch below.
                                JSONObject jsonObject = object.getJSONObject("MRRESP");
                                int stCode = jsonObject.getInt("STCODE");
                                SettlementReportItem trnreport;
                                // The progress dialog is closed here once STCODE has been read; a
                                // parse failure above it is closed in the catch below.
                                BasePage.closeProgressDialog();
                                Log.d("", jsonObject.toString());
                                // Any nonzero STCODE is treated as no data: the list is hidden and
                                // the not-found text is shown. No message appears, and
                                // transactions keeps its earlier contents.
                                if (stCode != 0) {
                                    reportList.setVisibility(View.GONE);
                                    notFoundView.setVisibility(View.VISIBLE);
                                } else {


                                    transactions = new ArrayList<SettlementReportItem>();
                                    // STMSG is an array for several rows and a single object for one row
                                    if (jsonObject.get("STMSG") instanceof JSONArray) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Every listed key must be present in each row.
                                            // getString throws on a missing key, which abandons
                                            // the whole reply in the catch, not just that row.
                                            JSONObject jObj = jsonArray.getJSONObject(i);
                                            trnreport = new SettlementReportItem();
                                            trnreport.setTransactionId(jObj.getString("TID"));
                                            trnreport.setTransactionDate(jObj.getString("TD"));
                                            trnreport.setTransactionType(jObj.getString("TT"));
                                            trnreport.setBankName(jObj.getString("BN"));
                                            trnreport.setAccountNumber(jObj.getString("ACNO"));
                                            trnreport.setRemarks(jObj.getString("REM"));
                                            trnreport.setAcd(jObj.getString("ACD"));
                                            trnreport.setAcr(jObj.getString("ACR"));
                                            trnreport.setDper(jObj.getString("DPER"));
                                            trnreport.setDrs(jObj.getString("DRS"));
                                            trnreport.setTotalAmount(jObj.getString("TAMT"));
                                            trnreport.setStatusText(jObj.getString("STT"));
                                            trnreport.setStatusCode(jObj.getString("STC"));
                                            trnreport.setUtr(jObj.getString("UTR"));
                                            transactions.add(trnreport);
                                        }
                                    } else if (jsonObject.get("STMSG") instanceof JSONObject) {
                                        JSONObject jObj =jsonObject.getJSONObject("STMSG");
                                        trnreport = new SettlementReportItem();
                                        trnreport.setTransactionId(jObj.getString("TID"));
                                        trnreport.setTransactionDate(jObj.getString("TD"));
                                        trnreport.setTransactionType(jObj.getString("TT"));
                                        trnreport.setBankName(jObj.getString("BN"));
                                        trnreport.setAccountNumber(jObj.getString("ACNO"));
                                        trnreport.setRemarks(jObj.getString("REM"));
                                        trnreport.setAcd(jObj.getString("ACD"));
                                        trnreport.setAcr(jObj.getString("ACR"));
                                        trnreport.setDper(jObj.getString("DPER"));
                                        trnreport.setDrs(jObj.getString("DRS"));
                                        trnreport.setTotalAmount(jObj.getString("TAMT"));
                                        trnreport.setStatusText(jObj.getString("STT"));
                                        trnreport.setStatusCode(jObj.getString("STC"));
                                        trnreport.setUtr(jObj.getString("UTR"));
                                        transactions.add(trnreport);
                                    }

                                    // When there are rows, the filter panel is collapsed and a new
                                    // adapter and layout manager are set, replacing any earlier
                                    // list.
                                    if (transactions.size() > 0) {
                                        contentLayout.setVisibility(View.GONE);
                                        notFoundView.setVisibility(View.GONE);
                                        reportList.setVisibility(View.VISIBLE);
                                        SettlementReportAdapter trnReportAdapter = new SettlementReportAdapter(AEPSSettlementReport.this, transactions, R.layout.aepssettlment_listview_row);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(AEPSSettlementReport.this);
                                        reportList.setLayoutManager(layoutManager);
                                        reportList.setItemAnimator(new DefaultItemAnimator());
                                        reportList.setAdapter(trnReportAdapter);
                                    } else {
                                        reportList.setVisibility(View.GONE);
                                        notFoundView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(AEPSSettlementReport.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            BasePage.closeProgressDialog();
                        }
                    }
                });
            } else {
                BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            // Reached only by failures while the request is being built or queued, not by errors
            // inside the callbacks, which have their own handling.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog when the screen leaves the foreground. A reply that arrives later
        // still runs its callback, which updates the views and closes the dialog again.
        BasePage.closeProgressDialog();
    }
}
