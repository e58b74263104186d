/*
 * Runs a request through ServerRequest after showing the progress dialog and saving the given
 * coordinates in the session. Only a successful reply to DoLogin is unpacked, its STMSG object
 * filling the member fields of SessionData. The callback then gets SessionData's status code, so
 * "0" means success and anything else a failure whose text is in the status message.
 */
package com.allmodulelib;

import android.content.Context;

import com.allmodulelib.beans.SessionData;
import com.allmodulelib.interfaces.WebServiceCallback;

import org.json.JSONObject;

/**
 * Sends a member request (the login among them) and calls back "0" on success or the reply's status
 * code; a login reply's member data goes into the session.
 */
public class WebServiceCall {

    private final Context context;

    public WebServiceCall(Context context) {
        this.context = context;
    }

    public void callWebService(String serviceId, final String requestName, final String userId, final String password,
                               String request, String longitude, String latitude, final WebServiceCallback callback) {
        BasePage.showProgressDialog(context);
        SessionData.setLongitude(longitude);
        SessionData.setLatitude(latitude);
        ServerRequest.post(context, request, requestName, new ServerRequest.Listener() {
            @Override
            public void onReply(JSONObject reply) {
                // A null reply has no data, a non-zero code is a refusal, and other request names
                // just pass their code through.
                if (reply != null && SessionData.getStatusCode().equals("0") && requestName.equals("DoLogin")) {
                    JSONObject member = reply.optJSONObject("STMSG");
                    if (member == null) {
                        // A success code without a member object would leave the session empty, so
                        // the login is turned into failure "1".
                        SessionData.setStatusCode("1");
                    } else {
                        SessionData.setUserId(userId);
                        SessionData.setPassword(password);
                        SessionData.setMobileNo(member.optString("MOBILENO"));
                        SessionData.setFirmName(member.optString("FIRMNAME"));
                        SessionData.setMemberName(member.optString("MEMBERNAME"));
                        SessionData.setBalance(member.optString("BALANCE"));
                        SessionData.setDiscount(member.optString("DISCOUNT"));
                        SessionData.setSmsPassword(member.optString("SMSPWD"));
                        SessionData.setMemberLevel(member.optString("MEMBERLEVEL"));
                        SessionData.setRetailerLevel(member.optString("RTLEVEL"));
                        SessionData.setStateId(member.optInt("STATEID"));
                        SessionData.setAddress(member.optString("ADDRESS"));
                        SessionData.setPincode(member.optString("PINCODE"));
                        SessionData.setUpdateFlag(member.optInt("UPDATE"));
                        SessionData.setNews(member.optString("NEWS"));
                        com.telsaza.BaseActivity.newsText = SessionData.getNews();
                        SessionData.setDeviceToken(member.optString("DEVICETOKEN"));
                        // Clears the message, which ServerRequest had set to the text of the STMSG
                        // object, so member data is not shown as a status message.
                        SessionData.setStatusMessage("");
                    }
                }
                callback.onResult(SessionData.getStatusCode());
            }
        });
    }
}
