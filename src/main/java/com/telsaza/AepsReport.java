/*
 * Lets the user pick a date range and a status, asks a SOAP transaction-report service for
 * matching records, and opens AepsReportList to show them. onCreate fills the status spinner from
 * two parallel string arrays, prefills both date fields with today, and wires date pickers that
 * write into static day, month and year fields. The report button checks the fields, maps the
 * chosen label to a status code and calls requestReport. requestReport posts the request and
 * parses the JSON inside the reply into the static transactions list. AepsReportList reads that
 * list after this activity launches it and finishes.
 */
package com.telsaza;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.allmodulelib.BasePage;
import com.allmodulelib.beans.SessionData;
import com.telsaza.adapter.StatusSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The date views and date parts are static, so every instance shares them, including
 * AepsReportList, which inherits this class; each onCreate resets them to today.
 */
public class AepsReport extends BaseActivity {

    Button reportButton;
    /**
     * statusCode carries the code sent in the STATUS element; fromDate and toDate are copied from
     * the date views only when the report button is pressed.
     */
    String statusCode = "-1", serType, pageName, currentDate, fromDate, toDate;
    static int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    static TextView fromDateView, toDateView;
    private DatePickerDialog fromDatePicker, toDatePicker;
    Calendar calendar;
    Spinner statusSpinner;
    HashMap<String, String> statusIds;
    /**
     * Holds the parsed records between this activity and AepsReportList; requestReport replaces it
     * with a new list on every successful reply, and the list screen reads this same object.
     */
    public static ArrayList<TransactionRecord> transactions;

    /**
     * Ends this screen and returns to HomePage with backpage set to report; CLEAR_TOP brings an
     * existing HomePage in the task to the front and removes the activities above it, instead of
     * stacking a new one.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(AepsReport.this, HomePage.class);
        intent.putExtra("backpage", "report");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aeps_report);

        Intent intent=getIntent();
        // sertype is sent in the SERTYP element; it is passed on to the list screen together with
        // pagenm, which becomes that screen's title.
        serType = intent.getStringExtra("sertype");
        pageName = intent.getStringExtra("pagenm");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_aepsreport) + "</font>"));

        reportButton = findViewById(R.id.btn_trnreport);

        statusIds = new HashMap<>();

        fromDateView = findViewById(R.id.setTrnFromdate);
        toDateView = findViewById(R.id.setTrnTodate);
        statusSpinner = findViewById(R.id.trn_status);

        String[] statusOptions = getResources().getStringArray(R.array.statusOption);

        String[] statusCodes = getResources().getStringArray(R.array.statusID);

        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(statusOptions));

        // Pairs labels and codes by index, so the statusID array needs at least as many entries as
        // statusOption; a repeated label keeps the code of its last occurrence.
        for (int i = 0; i < statusOptions.length; i++) {
            statusIds.put(statusOptions[i], statusCodes[i]);
        }

        StatusSpinnerAdapter spinadapter = new StatusSpinnerAdapter(AepsReport.this,
                R.layout.listview_raw, R.id.desc, arrayList);

        statusSpinner.setAdapter(spinadapter);

        // Get Current Date
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added for display; for March, get returns 2
        // and the field holds 3. The pickers subtract the one again when they open.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // Builds day/month/year without zero padding, so day 5 of month 3 gives 5/3/ followed by
        // the year; this text is later sent unchanged as FDT and TDT.
        currentDate = "" + fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(currentDate);

        toDateView.setText(currentDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Launch From DatePicker Dialog
                fromDatePicker = new DatePickerDialog(AepsReport.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Store the value date into variables
                        fromDay = dayOfMonth;
                        fromMonth = monthOfYear + 1;
                        fromYear = year;

                        // Set the selected date into TextView
                        fromDateView.setText((new StringBuilder().append(fromDay).append("/")
                                .append(fromMonth).append("/").append(fromYear).append(" ")));

                    }
                }, fromYear, fromMonth - 1, fromDay);

                fromDatePicker.show();

            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Launch To DatePicker Dialog
                toDatePicker = new DatePickerDialog(AepsReport.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Store the value date into variables
                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;

                        // Set the selected date into TextView
                        toDateView.setText((new StringBuilder().append(toDay).append("/")
                                .append(toMonth).append("/").append(toYear).append(" ")));

                    }
                }, toYear, toMonth - 1, toDay);

                toDatePicker.show();

            }

        });

        switch (statusCode) {
            case "All Status":
                statusCode = "-1";
                break;
            case "Rejected":
                statusCode = "9";
                break;
            case "Accepted":
                statusCode = "1";
                break;
            case "Pending":
                statusCode = "4";
                break;
            default:
                statusCode = "-1";
                break;
        }

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Both fields start filled with today's date, so this check fails only if their
                // text has been emptied elsewhere.
                if (fromDateView.getText().toString().length() == 0) {
                    BasePage.showMessage(AepsReport.this, getResources().getString(R.string.selectdate),R.drawable.error);
                    fromDateView.requestFocus();
                    return;
                }

                if (toDateView.getText().toString().length() == 0) {
                    BasePage.showMessage(AepsReport.this, getResources().getString(R.string.selectdate),R.drawable.error);
                    toDateView.requestFocus();
                    return;
                }

                // The position is negative only when the spinner has no selection, for example
                // with an empty adapter.
                if (statusSpinner.getSelectedItemPosition() < 0) {
                    BasePage.showMessage(AepsReport.this,
                            getResources().getString(R.string.plsselectstatusoption),R.drawable.error);
                    statusSpinner.requestFocus();
                    return;
                }

                // Converts the displayed label back to its server code through statusIds; the
                // label at index 2 of statusOption maps to the code at index 2 of statusID.
                String selStatus = statusSpinner.getSelectedItem().toString();
                statusCode = statusIds.get(selStatus);

                fromDate = fromDateView.getText().toString();
                toDate = toDateView.getText().toString();

                requestReport();
            }
        });

    }

    /**
     * Sends the report request for the current fromDate, toDate, statusCode and serType and
     * handles the answer asynchronously, so the button handler must set those fields first.
     * Without a network it only shows a message and sends nothing.
     */
    public void requestReport() {
        try {
            if (BasePage.isNetworkAvailable(AepsReport.this)) {
                BasePage.showProgressDialog(AepsReport.this);

                // Builds the inner request XML with the SessionData credentials trimmed, and sends
                // the SERSMSCODE and CN elements empty. BasePage.buildSoapRequest then wraps it
                // for the CommonTrnReport operation.
                String generatedxml = "<MRREQ><REQTYPE>CTR</REQTYPE><MOBILENO>" + SessionData.getMobileNo().trim()
                        + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword().trim()
                        + "</SMSPWD><SERSMSCODE></SERSMSCODE><FDT>" + fromDate + "</FDT><TDT>" + toDate
                        + "</TDT><STATUS>" + statusCode + "</STATUS><CN></CN><SERTYP>" + serType
                        + "</SERTYP></MRREQ>";

                generatedxml = BasePage.buildSoapRequest(generatedxml, "CommonTrnReport");

                String url = "https://www.recharge-service.example/mRechargewsa/Otherservice.asmx";

                ANRequest.PostRequestBuilder jsoReq = AndroidNetworking.post(url);

                jsoReq.setContentType("application/soap+xml");

                // The SOAP text is sent as raw bytes in the platform default charset.
                jsoReq.addByteBody(generatedxml.getBytes());

                //set high priority

                jsoReq.setPriority(Priority.HIGH);

                // The tag marks requests for this operation inside the networking library, so they
                // can be found by it, for example to cancel them.
                jsoReq.setTag("CommonTrnReport");

                jsoReq.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(AepsReport.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {

                        JSONObject obj = null;
                        try {
                            // The reply wraps JSON inside SOAP text, so the slice runs from the
                            // first { to the last } inclusive. If there is no {, indexOf gives -1,
                            // substring throws, obj stays null and the not-found message is shown.
                            obj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        if (obj != null) {
                            try {

                                obj = obj.getJSONObject("MRRESP");

                                // STCODE 0 means success; any other value shows the server's STMSG
                                // as the error text.
                                int resultcode = obj.getInt("STCODE");

                                if (resultcode != 0) {

                                    String msg = obj.getString("STMSG");
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(AepsReport.this,msg,R.drawable.error);
                                } else {

                                    // A fresh list is made before parsing, so records from an
                                    // earlier query never mix with this one.
                                    transactions = new ArrayList<>();

                                    try {
                                        JSONArray jsonArray;
                                        // STMSG is either an array of records or a single record
                                        // object; both branches read the same thirteen keys into a
                                        // TransactionRecord.
                                        if (obj.get("STMSG") instanceof JSONArray) {

                                            jsonArray = obj.getJSONArray("STMSG");

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject json = jsonArray.getJSONObject(i);

                                                TransactionRecord item = new TransactionRecord();
                                                // getString throws when a key is absent, which stops
                                                // the whole parse, drops to the catch below and
                                                // shows the generic error without opening the list.
                                                item.setTrnNo(json.getString("TRNNO"));
                                                item.setTrnDate(json.getString("TRNDATE"));
                                                item.setCustomerMobileNo(json.getString("CMN"));
                                                item.setRrn(json.getString("RRN"));
                                                item.setBankName(json.getString("BKNM"));
                                                item.setUdf2(json.getString("UDF2"));
                                                item.setUdf1(json.getString("UDF1"));
                                                item.setUdf3(json.getString("UDF3"));
                                                item.setAmount(json.getString("AMT"));
                                                item.setUdf4(json.getString("UDF4"));
                                                item.setDp(json.getString("DP"));
                                                item.setDr(json.getString("DR"));
                                                item.setStatusText(json.getString("STATUSTEXT"));

                                                transactions.add(item);
                                            }
                                        } else {

                                            JSONObject json = obj.getJSONObject("STMSG");

                                            TransactionRecord item = new TransactionRecord();
                                            item.setTrnNo(json.getString("TRNNO"));
                                            item.setTrnDate(json.getString("TRNDATE"));
                                            item.setCustomerMobileNo(json.getString("CMN"));
                                            item.setRrn(json.getString("RRN"));
                                            item.setBankName(json.getString("BKNM"));
                                            item.setUdf2(json.getString("UDF2"));
                                            item.setUdf1(json.getString("UDF1"));
                                            item.setUdf3(json.getString("UDF3"));
                                            item.setAmount(json.getString("AMT"));
                                            item.setUdf4(json.getString("UDF4"));
                                            item.setDp(json.getString("DP"));
                                            item.setDr(json.getString("DR"));
                                            item.setStatusText(json.getString("STATUSTEXT"));

                                            transactions.add(item);
                                        }

                                        // An empty STMSG array leaves the list empty, so the user
                                        // stays on this screen with only the dialog closed.
                                        if (transactions.size() > 0) {
                                            Intent intent = new Intent(AepsReport.this, AepsReportList.class);
                                            intent.putExtra("sertype", serType);
                                            intent.putExtra("pagenm", pageName);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            // This activity finishes after launching the list, so
                                            // the list's own back handler is what brings the form
                                            // back.
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.closeProgressDialog();
                                        BasePage.showMessage(AepsReport.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(AepsReport.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            BasePage.closeProgressDialog();
                            BasePage.showMessage(AepsReport.this,getResources().getString(R.string.trnnotfound),R.drawable.error);
                        }
                        // Closes the dialog on every response path, including the success path
                        // that has already started the list.
                        BasePage.closeProgressDialog();
                    }
                });
            } else {
                BasePage.showMessage(AepsReport.this, getResources().getString(R.string.checkinternet),R.drawable.error);
            }
        } catch (Exception ex) {
            // Catches only failures while building and queueing the request; errors raised inside
            // the callbacks are handled there.
            ex.printStackTrace();
        }
    }

}
