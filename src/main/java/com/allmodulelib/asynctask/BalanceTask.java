/*
 * Sends the GB member request under the caller's method name and, on status "0", copies balance
 * and discount from the reply's STMSG object into SessionData. One flag decides both showing the
 * progress dialog before the post and closing it before the callback, which receives the status
 * code ServerRequest stored.
 */
package com.allmodulelib.asynctask;

import android.content.Context;

import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ServerRequest;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.interfaces.StringCallback;

import org.json.JSONObject;

/**
 * Asks the server for the member's balance (GetBalance), stores it in the session and calls back
 * with the reply's status code.
 */
public class BalanceTask {

    private final Context context;
    private final StringCallback callback;
    /**
     * Key names in the STMSG object that hold balance and discount, chosen by the caller; a key
     * the reply lacks stores an empty string.
     */
    private final String balanceColumn;
    private final String discountColumn;
    private final boolean showDialog;

    /** The unnamed arguments are part of the callers' signature and play no part in a balance request. */
    public BalanceTask(Context context, StringCallback callback, String unusedText, double unusedAmount, int unusedType,
                       String unusedText2, String unusedText3, String balanceColumn, String discountColumn,
                       boolean showDialog) {
        this.context = context;
        this.callback = callback;
        this.balanceColumn = balanceColumn;
        this.discountColumn = discountColumn;
        this.showDialog = showDialog;
    }

    public void sendRequest(String methodName) {
        if (showDialog) {
            BasePage.showProgressDialog(context);
        }
        ServerRequest.post(context, RequestBuilder.build("GB"), methodName, new ServerRequest.Listener() {
            @Override
            public void onReply(JSONObject reply) {
                if (reply != null && SessionData.getStatusCode().equals("0")) {
                    JSONObject balance = reply.optJSONObject("STMSG");
                    // A success reply whose STMSG is not an object keeps the old balance, yet the
                    // callback still reports "0".
                    if (balance != null) {
                        SessionData.setBalance(balance.optString(balanceColumn));
                        SessionData.setDiscount(balance.optString(discountColumn));
                    }
                }
                if (showDialog) {
                    BasePage.closeProgressDialog();
                }
                callback.onResult(SessionData.getStatusCode());
            }
        });
    }
}
