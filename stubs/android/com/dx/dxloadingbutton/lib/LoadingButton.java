// Stand-in for an outside loading-button library that no registry serves, written from its callers.
// Shows loading, success or failure on the button, and goes back to its idle text.
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoadingButton extends Button {

    private static final String LOADING_TEXT = "Loading\u2026";
    private static final String SUCCESS_TEXT = "Done";
    private static final String FAILURE_TEXT = "Failed";

    private boolean idle = true;
    private CharSequence idleText;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        leaveIdle();
        setEnabled(false);
        setText(LOADING_TEXT);
    }

    public void loadingSuccessful() {
        leaveIdle();
        setText(SUCCESS_TEXT);
    }

    public void loadingFailed() {
        leaveIdle();
        setText(FAILURE_TEXT);
        setEnabled(true);
    }

    public void reset() {
        backToIdle();
    }

    public void cancelLoading() {
        backToIdle();
    }

    private void leaveIdle() {
        if (idle) {
            idleText = getText();
            idle = false;
        }
    }

    private void backToIdle() {
        if (!idle) {
            setText(idleText);
            idle = true;
        }
        setEnabled(true);
    }
}
