package com.allmodulelib.callbacks;

/** A screen that shows the reply stored in SessionData once a request has finished. */
public interface ResponseCallback {
    void onResponse();
}
