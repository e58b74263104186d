package com.telsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.allmodulelib.model.BankDetail;
import com.telsaza.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bank suggestions for an AutoCompleteTextView: the banks whose name contains the typed text,
 * ignoring case. Positions refer to the filtered list.
 */
public class BankListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final int layout;
    private final ArrayList<BankDetail> allBanks;
    private ArrayList<BankDetail> shownBanks;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence typed) {
            ArrayList<BankDetail> matches = new ArrayList<>();
            String needle = typed == null ? "" : typed.toString().toLowerCase(Locale.ROOT);
            for (BankDetail bank : allBanks) {
                if (bank.getBankName().toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(bank);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence typed, FilterResults results) {
            shownBanks = (ArrayList<BankDetail>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object result) {
            return ((BankDetail) result).getBankName();
        }
    };

    public BankListAdapter(Context context, int layout, ArrayList<BankDetail> banks) {
        this.context = context;
        this.layout = layout;
        this.allBanks = new ArrayList<>(banks);
        this.shownBanks = allBanks;
    }

    @Override
    public int getCount() {
        return shownBanks.size();
    }

    @Override
    public BankDetail getItem(int position) {
        return shownBanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getBankName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
