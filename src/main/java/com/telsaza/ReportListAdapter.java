package com.telsaza;

import android.content.Context;

import com.telsaza.adapter.TextRowAdapter;

import java.util.ArrayList;

/** Rows of the AEPS transaction report. */
public class ReportListAdapter extends TextRowAdapter<TransactionRecord> {

    public ReportListAdapter(ArrayList<TransactionRecord> records, Context context, String serType) {
        super(records, R.layout.aeps_report_row);
    }

    @Override
    protected void describe(TransactionRecord record, StringBuilder text) {
        line(text, "Trn No", record.getTrnNo());
        line(text, "Date", record.getTrnDate());
        line(text, "Customer Mobile", record.getCustomerMobileNo());
        line(text, "RRN", record.getRrn());
        line(text, "Bank", record.getBankName());
        line(text, "UDF1", record.getUdf1());
        line(text, "UDF2", record.getUdf2());
        line(text, "UDF3", record.getUdf3());
        line(text, "UDF4", record.getUdf4());
        line(text, "Amount", record.getAmount());
        line(text, "Disc(%)", record.getDp());
        line(text, "Disc(Rs)", record.getDr());
        line(text, "Status", record.getStatusText());
    }
}
