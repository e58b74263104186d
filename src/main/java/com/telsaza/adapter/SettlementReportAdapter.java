/*
 * Turns each AEPS settlement report item into one RecyclerView row of thirteen labelled lines,
 * while TextRowAdapter inflates the row layout and joins the lines.
 */
package com.telsaza.adapter;

import android.content.Context;

import com.allmodulelib.beans.SettlementReportItem;

import java.util.ArrayList;

/** Rows of the AEPS settlement report. */
public class SettlementReportAdapter extends TextRowAdapter<SettlementReportItem> {

    public SettlementReportAdapter(Context context, ArrayList<SettlementReportItem> items, int layout) {
        super(items, layout);
    }

    @Override
    protected void describe(SettlementReportItem item, StringBuilder text) {
        // Line order matters outside this class: the settlement report test expects Type, Bank,
        // Account No, Remarks and ACD to follow one another exactly.
        line(text, "Trn Id", item.getTransactionId());
        line(text, "Date", item.getTransactionDate());
        line(text, "Type", item.getTransactionType());
        line(text, "Bank", item.getBankName());
        line(text, "Account No", item.getAccountNumber());
        line(text, "Remarks", item.getRemarks());
        line(text, "ACD", item.getAcd());
        line(text, "ACR", item.getAcr());
        line(text, "Disc(%)", item.getDper());
        line(text, "Disc(Rs)", item.getDrs());
        line(text, "Total Amount", item.getTotalAmount());
        line(text, "Status", item.getStatusText());
        line(text, "UTR", item.getUtr());
    }
}
