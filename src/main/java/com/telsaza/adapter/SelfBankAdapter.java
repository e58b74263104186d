/*
 * Lists a member's saved self banks in a RecyclerView, one text row per bank, built from six
 * labelled lines through TextRowAdapter's shared line builder.
 */
package com.telsaza.adapter;

import android.content.Context;

import com.allmodulelib.model.BankDetail;

import java.util.ArrayList;

/** Rows of the member's saved self banks. */
public class SelfBankAdapter extends TextRowAdapter<BankDetail> {

    public SelfBankAdapter(Context context, ArrayList<BankDetail> banks, int layout) {
        super(banks, layout);
    }

    @Override
    protected void describe(BankDetail bank, StringBuilder text) {
        // The order of these calls is the order of lines in the row, from bank name down to
        // account type.
        line(text, "Bank", bank.getBankName());
        line(text, "Branch", bank.getBranchName());
        line(text, "Account No", bank.getAccountNo());
        line(text, "Account Holder", bank.getAccountName());
        line(text, "IFSC", bank.getIfscCode());
        line(text, "Account Type", bank.getAccountType());
    }
}
