/*
 * Screen for adding a beneficiary to the current money-transfer customer. On tap it trims the five
 * inputs, checks them in a fixed order and stops at the first failure with an error dialog and
 * focus on that field. A passing form becomes an add-recipient request for the customer mobile
 * saved in PrefsHelper and NPPMTSend.bankPartnerCode, posted through NPPBasePage as
 * NPP_AddBeneficiary. Success toasts the reply's STMSG and finishes with RESULT_OK; leaving by
 * back or the home arrow finishes with RESULT_CANCELED.
 */
package com.solritra.nppmoneytransfer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.RequestBuilder;

import org.json.JSONObject;

public class NPPAddRecipient extends AppCompatActivity {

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

        nameInput = findViewById(R.id.recipient_name);
        mobileInput = findViewById(R.id.recipient_mobile);
        bankInput = findViewById(R.id.recipient_bank);
        ifscInput = findViewById(R.id.recipient_ifsc);
        accountInput = findViewById(R.id.recipient_acno);
        addButton = findViewById(R.id.btn_add_recipient);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRecipient();
            }
        });
    }

    /**
     * Only one error appears per tap because each failed check returns at once; nothing is sent
     * until all five pass.
     */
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

        // Falls back to "" when no customer has been saved, and the request is still sent.
        String customerMobile = prefsHelper.getString(PrefsHelper.CUSTOMER_MOBILE, "");
        String request = RequestBuilder.buildAddRecipientRequest(customerMobile, name, mobile, bankName, ifsc, accountNo, NPPMTSend.bankPartnerCode);
        nppBasePage.post(this, request, "NPP_AddBeneficiary", new NPPBasePage.ReplyListener() {
            @Override
            public void onSuccess(JSONObject reply) {
                // Runs only when NPPBasePage saw STCODE 0; any other reply shows its error dialog
                // and the screen stays open.
                Toast.makeText(NPPAddRecipient.this, reply.optString("STMSG"), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so both exits report the same RESULT_CANCELED.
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
