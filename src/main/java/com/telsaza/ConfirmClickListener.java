/*
 * Handles the CONFIRM button of the quote dialog and sends the confirm request with the amount and
 * account kept by the listener.
 */
package com.telsaza;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SettlementResponseListener listener;

    ConfirmClickListener(SettlementResponseListener settlementListener) {
        this.listener = settlementListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((android.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
        dialogInterface.dismiss();

        listener.activity.confirmSettlement(listener.amount, listener.accountNo);
    }
}
