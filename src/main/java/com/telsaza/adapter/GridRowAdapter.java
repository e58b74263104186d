package com.telsaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allmodulelib.beans.GridItem;
import com.telsaza.R;

import java.util.ArrayList;

/** The home grid: each tile shows its icon and title, and a tap opens the tile's screen. */
public class GridRowAdapter extends ArrayAdapter<GridItem> {

    private final int layout;

    public GridRowAdapter(Context context, int layout, ArrayList<GridItem> items, RelativeLayout root) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final GridItem item = getItem(position);
        ((ImageView) tile.findViewById(R.id.grid_icon)).setImageResource(item.getIcon());
        ((TextView) tile.findViewById(R.id.grid_label)).setText(item.getTitle());
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), item.getTarget());
                intent.putExtras(item.getExtras());
                getContext().startActivity(intent);
            }
        });
        return tile;
    }
}
