/*
 * Sends money-transfer requests to the DMR service and shows the titled error and success dialogs
 * used by the transfer screens. post wraps the request in a SOAP body, cuts the JSON out of the
 * reply text, unwraps MRRESP and calls the listener only when STCODE is 0; a network error, a
 * non-zero code or any parse failure ends in the error dialog instead. The class has no fields, so
 * separate instances behave the same as a shared one.
 */
package com.solritra.nppmoneytransfer;

import android.content.Context;
import android.util.Log;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import lib.dialogs.titled.ErrorDialog;
import lib.dialogs.titled.SuccessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NPPBasePage {

    /** Called with the MRRESP object of a reply whose STCODE is 0. */
    public interface ReplyListener {
        /**
         * May throw JSONException; post catches it along with every other exception and shows the
         * common error dialog.
         */
        void onSuccess(JSONObject reply) throws JSONException;
    }

    /**
     * Posts one money-transfer request in its SOAP envelope to the DMR service, as the sender screen
     * does, under the progress dialog; a refusal or a failure shows the error dialog.
     */
    public void post(final Context context, String request, final String methodName, final ReplyListener listener) {
        // Each of the two result callbacks closes this dialog before doing anything else.
        BasePage.showProgressDialog(context);
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx");
        builder.setContentType("application/soap+xml");
        builder.addByteBody(BasePage.buildSoapRequest(request, methodName).getBytes());
        // The tag is the method name, which AndroidNetworking can use to cancel the request.
        builder.setTag(methodName);
        builder.setPriority(Priority.HIGH);
        builder.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                BasePage.closeProgressDialog();
                Log.d(methodName, "onError errorCode : " + error.getErrorCode() + " errorDetail : " + error.getErrorDetail());
                showErrorDialog(context, context.getString(R.string.common_error));
            }

            @Override
            public void onResponse(String response) {
                BasePage.closeProgressDialog();
                try {
                    // Keeps the text from the first "{" to the last "}" inclusive, so a SOAP
                    // wrapper such as <r>{"MRRESP":{...}}</r> yields just the JSON; with no brace,
                    // substring throws and the catch shows the error.
                    JSONObject reply = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                            .getJSONObject("MRRESP");
                    // getInt also accepts a numeric string, so STCODE "0" counts as success.
                    if (reply.getInt("STCODE") == 0) {
                        listener.onSuccess(reply);
                    } else {
                        showErrorDialog(context, reply.getString("STMSG"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(context, context.getString(R.string.common_error));
                }
            }
        });
    }

    public void showErrorDialog(Context context, String message) {
        ErrorDialog dialog = new ErrorDialog(context);
        dialog.setTitle(AppSettings.getAppTitle());
        dialog.setMessage(message);
        dialog.setHeaderColor(R.color.dialogErrorBackgroundColor);
        dialog.setIcon(R.drawable.ic_dialog_error, R.color.white);
        dialog.setCancelable(true);
        dialog.setButtonText(context.getString(R.string.dialog_ok_button));
        dialog.setButtonColor(R.color.dialogErrorBackgroundColor);
        dialog.show();
    }

    public void showSuccessDialog(Context context, String message) {
        SuccessDialog dialog = new SuccessDialog(context);
        dialog.setTitle(AppSettings.getAppTitle());
        dialog.setMessage(message);
        dialog.setHeaderColor(R.color.dialogSuccessBackgroundColor);
        dialog.setIcon(R.drawable.ic_success, R.color.white);
        dialog.setCancelable(true);
        dialog.setButtonText(context.getString(R.string.dialog_ok_button));
        dialog.setButtonColor(R.color.dialogSuccessBackgroundColor);
        dialog.setButtonTextColor(R.color.white);
        dialog.show();
    }
}
