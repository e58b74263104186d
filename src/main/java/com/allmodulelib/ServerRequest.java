/*
 * Posts one request to service.asmx under the app's base URL and turns the reply into a status
 * code and message in SessionData before calling the listener once, on the success or the error
 * path. A readable reply gives the MRRESP object; any failure gives null with status code "1" and
 * a message, so listeners check both the object and SessionData.getStatusCode.
 */
package com.allmodulelib;

import android.content.Context;

import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.SessionData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/**
 * Posts one MRREQ request in its SOAP envelope to the member service through the app's Volley
 * queue, keeps the reply's status in SessionData, and hands the MRRESP object on (null when no
 * reply could be read).
 */
public class ServerRequest {

    public interface Listener {
        void onReply(JSONObject reply);
    }

    public static void post(final Context context, String request, final String methodName, final Listener listener) {
        final String body = BasePage.buildSoapRequest(request, methodName);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppSettings.getBaseUrl() + "service.asmx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject reply = null;
                        try {
                            // The SOAP reply holds JSON inside XML, so the text from the first {
                            // to the last } is parsed: <r>{"MRRESP":{"STCODE":"0"}}</r> yields
                            // {"STCODE":"0"}. With no brace, substring throws and the catch
                            // handles it.
                            reply = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                                    .getJSONObject("MRRESP");
                            // STCODE is required and throws when missing; STMSG may be absent and
                            // then reads as empty.
                            SessionData.setStatusCode(reply.getString("STCODE"));
                            SessionData.setStatusMessage(reply.optString("STMSG"));
                        } catch (Exception e) {
                            reply = null;
                            SessionData.setStatusCode("1");
                            SessionData.setStatusMessage(methodName + "  " + context.getString(com.telsaza.R.string.inconvinience));
                        }
                        listener.onReply(reply);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SessionData.setStatusCode("1");
                        SessionData.setStatusMessage(BasePage.volleyErrorMessage(context, methodName, error));
                        listener.onReply(null);
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The body is encoded with the platform's default charset.
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/soap+xml";
            }
        };
        // Zero retries with the shared timeout: each post is attempted once and not resent by
        // Volley after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 0, 1f));
        AppController.getInstance().addToRequestQueue(stringRequest, methodName);
    }
}
