package com.telsaza.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Spinner of plain strings shown in the row layout's given TextView. */
public class StatusSpinnerAdapter extends ArrayAdapter<String> {

    public StatusSpinnerAdapter(Context context, int layout, int textViewId, ArrayList<String> items) {
        super(context, layout, textViewId, items);
    }
}
