package com.solritra.nppmoneytransfer;

import android.content.Context;

import com.allmodulelib.beans.AppSettings;

public class NPPBasePage {

    public void showErrorDialog(Context context, String message) {
        c.c.a.a.b_2 dialog = new c.c.a.a.b_2(context);
        dialog.m(AppSettings.getAppTitle());
        dialog.k(message);
        dialog.h(R.color.dialogErrorBackgroundColor);
        dialog.j(R.drawable.ic_dialog_error, R.color.white);
        dialog.g(true);
        dialog.q(context.getString(R.string.dialog_ok_button));
        dialog.p(R.color.dialogErrorBackgroundColor);
        dialog.n();
    }

    public void showSuccessDialog(Context context, String message) {
        c.c.a.a.d_2 dialog = new c.c.a.a.d_2(context);
        dialog.m(AppSettings.getAppTitle());
        dialog.k(message);
        dialog.h(R.color.dialogSuccessBackgroundColor);
        dialog.j(R.drawable.ic_success, R.color.white);
        dialog.g(true);
        dialog.s(context.getString(R.string.dialog_ok_button));
        dialog.u(R.color.dialogSuccessBackgroundColor);
        dialog.t(R.color.white);
        dialog.n();
    }
}
