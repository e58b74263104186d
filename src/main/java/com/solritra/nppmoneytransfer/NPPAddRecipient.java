package com.solritra.nppmoneytransfer;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.beans.AppSettings;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

public class NPPAddRecipient extends AppCompatActivity {

    private String logTag = NPPAddRecipient.class.getSimpleName();
    private EditText nameInput;
    private EditText mobileInput;
    private EditText bankInput;
    private EditText ifscInput;
    private EditText accountInput;
    private Button addButton;
    private NPPBasePage nppBasePage;
    private PrefsHelper prefsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npp_add_recipient);
        setTitle("Add Beneficiary");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Add Beneficiary");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nppBasePage = new NPPBasePage();
        prefsHelper = new PrefsHelper(this);

        nameInput = (EditText) findViewById(R.id.recipient_name);
        mobileInput = (EditText) findViewById(R.id.recipient_mobile);
        bankInput = (EditText) findViewById(R.id.recipient_bank);
        ifscInput = (EditText) findViewById(R.id.recipient_ifsc);
        accountInput = (EditText) findViewById(R.id.recipient_acno);
        addButton = (Button) findViewById(R.id.btn_add_recipient);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRecipient();
            }
        });
    }

    private void submitRecipient() {
        String name = nameInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String bankName = bankInput.getText().toString().trim();
        String ifsc = ifscInput.getText().toString().trim();
        String accountNo = accountInput.getText().toString().trim();

        if (name.isEmpty()) {
            nppBasePage.showErrorDialog(this, "Kindly Provide Beneficiary Name");
            nameInput.requestFocus();
            return;
        } else if (!mobile.matches("\\d{10}")) {
            nppBasePage.showErrorDialog(this, "Kindly Provide 10 Digit Beneficiary Mobile No.");
            mobileInput.requestFocus();
            return;
        } else if (bankName.isEmpty()) {
            nppBasePage.showErrorDialog(this, "Kindly Provide Bank Name");
            bankInput.requestFocus();
            return;
        } else if (ifsc.isEmpty()) {
            nppBasePage.showErrorDialog(this, "Kindly Provide IFSC Code");
            ifscInput.requestFocus();
            return;
        } else if (accountNo.isEmpty()) {
            nppBasePage.showErrorDialog(this, "Kindly Provide Account No.");
            accountInput.requestFocus();
            return;
        }

        String customerMobile = prefsHelper.getString(PrefsHelper.CUSTOMER_MOBILE, "");
        String requestXml = RequestBuilder.buildAddRecipientRequest(customerMobile, name, mobile, bankName, ifsc, accountNo, NPPMTSend.bankPartnerCode);
        requestXml = BasePage.buildSoapRequest(requestXml, "NPP_AddBeneficiary");

        BasePage.showProgressDialog(NPPAddRecipient.this);
        addButton.setEnabled(false);

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestXml.getBytes());
        request.setTag("NPP_AddBeneficiary");
        request.setPriority(Priority.HIGH);

        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                BasePage.closeProgressDialog();
                addButton.setEnabled(true);
                if (error.getErrorCode() != 0) {
                    Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                    Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                }
                Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                nppBasePage.showErrorDialog(NPPAddRecipient.this, getResources().getString(R.string.common_error));
            }

            @Override
            public void onResponse(String response) {
                BasePage.closeProgressDialog();
                addButton.setEnabled(true);
                try {
                    int startIndex = response.indexOf("{");
                    int endIndex = response.lastIndexOf("}") + 1;
                    JSONObject jsonObject = new JSONObject(response.substring(startIndex, endIndex));
                    Log.d(logTag, "" + jsonObject);

                    JSONObject reply = jsonObject.getJSONObject("MRRESP");
                    if (reply.getInt("STCODE") == 0) {
                        Toast.makeText(NPPAddRecipient.this, reply.optString("STMSG", "Beneficiary Added Successfully"), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        nppBasePage.showErrorDialog(NPPAddRecipient.this, reply.getString("STMSG"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nppBasePage.showErrorDialog(NPPAddRecipient.this, getResources().getString(R.string.common_error));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
