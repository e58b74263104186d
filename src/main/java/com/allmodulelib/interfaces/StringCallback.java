/*
 * Hands one String result back to whoever implements the interface.
 */
package com.allmodulelib.interfaces;

public interface StringCallback {
    void onResult(String result);
}
