package com.telsaza.callbacks;

/** Marks the home screen. */
public interface HomeCallback {
}
