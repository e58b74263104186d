package com.telsaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.beans.BankDetail;
import com.telsaza.R;

import java.util.ArrayList;

/** Spinner of the member's settlement banks; the server's first row is the "Select Bank" row. */
public class BankSpinnerAdapter extends ArrayAdapter<BankDetail> {

    public BankSpinnerAdapter(Context context, int layout, ArrayList<BankDetail> banks) {
        super(context, layout, R.id.desc, banks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View row, int position) {
        ((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getBankName());
        return row;
    }
}
