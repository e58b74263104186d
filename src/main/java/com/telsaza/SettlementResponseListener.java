/*
 * Handles the reply to the settlement quote request. On status 0 it turns the quote fields into a
 * non-cancelable confirmation dialog. CONFIRM goes through ConfirmClickListener to the activity's
 * confirmSettlement, using this listener's stored amount and account number.
 */
package com.telsaza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.allmodulelib.BasePage;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

class SettlementResponseListener implements StringRequestListener
{

    /**
     * The screen that asked for the quote. Its radio, spinner, bank list and dialog builder are
     * read and written when the reply arrives.
     */
    final AEPSSettlement activity;
    /**
     * Amount and account number as validated at submit time. The dialog shows them, and the
     * confirm request resends them.
     */
    final double amount;
    final String accountNo;

    SettlementResponseListener(AEPSSettlement aepsSettlement, double amount, String accountNo) {
        this.activity = aepsSettlement;
        this.amount = amount;
        this.accountNo = accountNo;

    }

    @Override
    public void onError(ANError anError) {
        if (anError.getErrorCode()!= 0) {
            Log.d("DevLog", "onError errorCode : " + anError.getErrorCode());
            Log.d("DevLog", "onError errorBody : " + anError.getErrorBody());
        }
        Log.d("DevLog", "onError errorDetail : " + anError.getErrorDetail());
        BasePage.closeProgressDialog();
        String message = activity.getResources().getString(R.string.common_error);
        BasePage.showMessage(activity, message, R.drawable.error);
    }

    @Override
    public void onResponse(String responseMessage) {
        // An empty reply only closes the progress dialog and shows no message.
        if(!responseMessage.isEmpty())
        {
            try {
                // The JSON is cut from the SOAP reply between the first "{" and the last "}". A
                // missing brace or missing field throws, and the catch below closes the dialog and
                // shows the common error.
                String json_string = responseMessage.substring(responseMessage.indexOf("{"), responseMessage.lastIndexOf("}") + 1);
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject responseObject = jsonObject.getJSONObject("MRRESP");
                int responseStatus = responseObject.getInt("STCODE");

                BasePage.closeProgressDialog();
                Log.d("DevLog", responseObject.toString());

                if (responseStatus == 0)
                {
                    // On success STMSG is an object with the quote: type, charge, discount
                    // percent, discount amount and transfer amount. These are shown as the server
                    // sent them.
                    JSONObject quote = responseObject.getJSONObject("STMSG");
                    String Message ="Type : " + quote.getString("STYPE") + "\n" +
                            "Amount : " + amount + "\n" +
                            "Charge : " + quote.getString("CHG") + "\n" +
                            "Disc(%) : " + quote.getString("DPER") + "\n" +
                            "Disc(Rs) : " + quote.getString("DRS") + "\n" +
                            "Transfer Amount : " + quote.getString("TAMT") + "\n";
                    if(!activity.walletRadio.isChecked())
                    {
                        // The bank name is read from bankList at the spinner's position when the
                        // reply arrives, not when submit was pressed.
                        Message +="Bank Name : " + activity.bankList.get(activity.bankSpinner.getSelectedItemPosition()).getBankName() + "\n" +
                                "Account No : " + accountNo;
                    }
                    else
                    {
                        Message +="Bank Name : N/A" + " \n" +
                                "Account No : N/A";
                    }


                    activity.alertDialogBuilder =new AlertDialog.Builder(activity);
                    activity.alertDialogBuilder.setTitle(R.string.app_name);
                    activity.alertDialogBuilder.setIcon(R.drawable.confirmation);
                    activity.alertDialogBuilder.setMessage(Message);

                    // CONFIRM gets a ConfirmClickListener holding this listener, so it reaches
                    // both the activity and the quoted values.
                    activity.alertDialogBuilder.setPositiveButton("CONFIRM", new ConfirmClickListener(this));

                    activity.alertDialogBuilder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            arg0.dismiss();
                        }
                    });
                    // Setting it non-cancelable means back or an outside tap cannot dismiss it;
                    // only CONFIRM or CANCEL closes it.
                    activity.alertDialogBuilder.setCancelable(false);
                    activity.alertDialogBuilder.show();

                }
                else
                {
                    String errorMessage = responseObject.getString("STMSG");
                    BasePage.showMessage(activity, errorMessage, R.drawable.error);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                BasePage.closeProgressDialog();
                String message=activity.getResources().getString(R.string.common_error);
                BasePage.showMessage(activity, message, R.drawable.error);
            }
        }
        else
        {
            BasePage.closeProgressDialog();
        }
    }
}
