package com.allmodulelib.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.allmodulelib.beans.StateBean;
import com.telsaza.R;

import java.util.ArrayList;

/** Spinner adapter showing each state's name (StateBean.toString) in the row's TextView desc. */
public class StateAdapter extends ArrayAdapter<StateBean> {

    public StateAdapter(Context context, int layout, ArrayList<StateBean> states) {
        super(context, layout, R.id.desc, states);
    }
}
