/*
 * Shows items in a RecyclerView as plain text rows. A subclass's describe fills a StringBuilder
 * through line, and onBindViewHolder puts the result into the row's row_text view. The layout
 * given to the constructor is inflated for every row, so it must contain a TextView with that id.
 */
package com.telsaza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsaza.R;

import java.util.List;

/**
 * A RecyclerView adapter whose rows are one TextView (row_text) holding an item's fields, one
 * "label: value" per line.
 */
public abstract class TextRowAdapter<T> extends RecyclerView.Adapter<TextRowAdapter.Holder> {

    private final List<T> items;
    private final int layout;

    protected TextRowAdapter(List<T> items, int layout) {
        this.items = items;
        this.layout = layout;
    }

    /** Appends each item's fields to the row text through {@link #line}. */
    protected abstract void describe(T item, StringBuilder text);

    /**
     * Puts a newline before every line except the first, so a row reads "Bank: X\nBranch: Y" with
     * no leading break; a null value is appended as the text null.
     */
    protected static void line(StringBuilder text, String label, String value) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(label).append(": ").append(value);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A new builder for each bind keeps a recycled holder from showing an earlier item's text.
        StringBuilder text = new StringBuilder();
        describe(items.get(position), text);
        holder.rowText.setText(text);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView rowText;

        Holder(View view) {
            super(view);
            rowText = view.findViewById(R.id.row_text);
        }
    }
}
