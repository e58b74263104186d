/*
 * Static helpers used across screens: alert dialogs and toasts, one shared progress dialog,
 * connectivity and permission checks, the SOAP envelope that ServerRequest posts, turning Volley
 * errors into messages, and a local broadcast telling the home page the balance changed. The
 * progress dialog sits in a static field, so only one is tracked at a time and showing a new one
 * closes the old. The two instance methods read the state table and send the FCM token through
 * ServerRequest, whose stored status code decides whether the token is marked saved.
 */
package com.allmodulelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.HelperLib.SessionManage;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.beans.StateBean;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telsaza.R;

import java.util.ArrayList;

/**
 * Helpers every screen shares: messages, the progress dialog, network and permission checks, the
 * SOAP envelope, the balance broadcast and the state list.
 */
public class BasePage {

    /**
     * Timeout in milliseconds for each server request; ServerRequest reads it when building each
     * retry policy, so a change affects only requests made afterwards.
     */
    public static int requestTimeout = 30000;
    private static ProgressDialog progressDialog;

    public static void showMessage(Context context, String message, int icon) {
        // A dialog on an activity that is finishing would fail as its window goes away, so the
        // message is dropped instead.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(AppSettings.getAppName())
                .setIcon(icon)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showToastMessage(Context context, String message, int icon) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showProgressDialog(Context context) {
        // Closes any earlier dialog first, so it is not left open after the static field points to
        // the new one.
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // dismiss throws this when the dialog's window is no longer attached, for example
            // after its activity is gone; the field is cleared below either way.
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /** Called before a screen shows its own dialog over a finished request. */
    public static void prepareDialog(Context context) {
        closeProgressDialog();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array has nothing to fail, so it yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Boolean isValidEmail(String email) {
        // A null address gives false rather than throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Wraps one MRREQ request in the SOAP 1.2 envelope of the named service method. */
    public static String buildSoapRequest(String request, String methodName) {
        // The request text goes in unescaped, so its MRREQ tags become child elements of sRequest;
        // with methodName UpdateToken the body holds <UpdateToken
        // xmlns=...><sRequest><MRREQ>...</MRREQ></sRequest></UpdateToken>.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<" + methodName + " xmlns=\"http://tempuri.org/\"><sRequest>" + request + "</sRequest></" + methodName + ">"
                + "</soap12:Body></soap12:Envelope>";
    }

    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /** Tells the home page that the session balance has changed. */
    public static void refreshBalance(Context context) {
        // Only receivers in this process registered for home_bal_update, as
        // registerBroadcastReceiver does, get this intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home_bal_update").putExtra("isBal", true));
    }

    /** The message of a Volley error, by its type, most specific first. */
    public static String volleyErrorMessage(Context context, String tag, VolleyError error) {
        int text;
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
        // the NetworkError branch or it would get the generic network text.
        if (error instanceof TimeoutError) {
            text = R.string.timeout;
        } else if (error instanceof NoConnectionError) {
            return tag + "  " + context.getString(R.string.checkinternet);
        } else if (error instanceof AuthFailureError) {
            text = R.string.networkAuth;
        } else if (error instanceof ServerError) {
            text = R.string.serverError;
        } else if (error instanceof NetworkError) {
            text = R.string.networkError;
        } else {
            text = R.string.error_occured;
        }
        // The no-connection case returned earlier without the try-again suffix. For tag GetBalance
        // and a timeout this gives "GetBalance  ", the timeout text, a space and the try-again
        // text.
        return tag + "  " + context.getString(text) + " " + context.getString(R.string.tryAgain);
    }

    /**
     * Reads every row of the given table into StateBeans, the id from column StateID and the name
     * from StateName; an empty table gives an empty list.
     */
    public ArrayList<StateBean> getStateList(Context context, String table) {
        ArrayList<StateBean> states = new ArrayList<StateBean>();
        DatabaseHelper db = new DatabaseHelper(context);
        Cursor cursor = db.getAllRows(table);
        while (cursor.moveToNext()) {
            StateBean state = new StateBean();
            state.setStateId(cursor.getInt(cursor.getColumnIndex("StateID")));
            state.setStateName(cursor.getString(cursor.getColumnIndex("StateName")));
            states.add(state);
        }
        cursor.close();
        return states;
    }

    /** Sends the saved FCM token to the server; once it is stored there it is not sent again. */
    public void sendFcmToken(final Context context, final SessionManage session, boolean showDialog, boolean showResult) {
        final String token = session.getFcmToken();
        ServerRequest.post(context, RequestBuilder.buildTokenRequest(token), "UpdateToken", new ServerRequest.Listener() {
            @Override
            public void onReply(org.json.JSONObject reply) {
                // ServerRequest stores the reply's status code before calling onReply, so "0"
                // means the server accepted this token; any other code, including "1" for a failed
                // or unreadable reply, changes nothing here.
                if (SessionData.getStatusCode().equals("0")) {
                    SessionData.setDeviceToken(token);
                    session.setTokenSaved(true);
                }
            }
        });
    }
}
