/*
 * Spinner adapter that shows each BankItem's gateway name, using the same layout and binding for
 * the closed spinner and its drop-down list.
 */
package com.solritra.nppmoneytransfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solritra.nppmoneytransfer.R;
import com.solritra.nppmoneytransfer.model.BankItem;

import java.util.ArrayList;

public class BankSpinnerAdapter extends ArrayAdapter<BankItem> {

    private final int layoutId;
    private final ArrayList<BankItem> banks;
    private final LayoutInflater inflater;

    public BankSpinnerAdapter(Context context, int layoutId, ArrayList<BankItem> banks) {
        super(context, layoutId, banks);
        this.layoutId = layoutId;
        this.banks = banks;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public BankItem getItem(int position) {
        return banks.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both views share bindRow, so the selected item and the list rows look alike.
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; the layout must hold a TextView with id desc, or setText
        // fails with a NullPointerException.
        View row = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        TextView desc = row.findViewById(R.id.desc);
        // Rows show getGatewayName, not toString, so the item's own toString has no effect here.
        desc.setText(banks.get(position).getGatewayName());
        return row;
    }
}
