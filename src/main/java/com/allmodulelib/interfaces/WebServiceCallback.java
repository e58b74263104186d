/*
 * Delivers a single String result back to its implementer.
 */
package com.allmodulelib.interfaces;

public interface WebServiceCallback {
    void onResult(String result);
}
