package com.allmodulelib.beans;

import android.os.Bundle;

/** A home screen tile: its label, icon, the screen it opens and the extras that screen reads. */
public class GridItem {

    private final String title;
    private final int icon;
    private final Class<?> target;
    private final Bundle extras;

    public GridItem(String title, int icon, Class<?> target, Bundle extras) {
        this.title = title;
        this.icon = icon;
        this.target = target;
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getTarget() {
        return target;
    }

    public Bundle getExtras() {
        return extras;
    }
}
