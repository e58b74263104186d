/*
 * Handles a forgotten-password request made of a mobile number, an SMS PIN and an optional email,
 * posted to the ForgotPassword service. On click, the mobile number must be present and exactly 10
 * characters, and a non-empty email must pass BasePage.isValidEmail. After that a progress dialog
 * opens and a request tagged "ForgetPwd_Req" is queued. The reply's embedded JSON sets
 * SessionData's status message and code: code "0" shows the message in a dialog whose OK returns
 * RESULT_OK and closes the activity, and any other code shows it as an error.
 */
package com.telsaza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.beans.SessionData;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.telsaza.crash.CrashReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwd extends AppCompatActivity {

	Button forgotButton;
	EditText mobileField, smsPinField, emailField;

	/**
	 * Back reports RESULT_CANCELED to the activity that started this screen.
	 */
	@Override
	public void onBackPressed() {
		ForgetPwd.this.finish();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgotpwd);

		// The instanceof check installs CrashReporter only if it is not already the default
		// handler, so recreating the activity does not replace an existing one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ForgetPwd.this));
		}

		new BaseActivity();

		forgotButton = findViewById(R.id.btn_forgot);
		mobileField = findViewById(R.id.mobileno);
		smsPinField = findViewById(R.id.smspin);
		emailField = findViewById(R.id.email);
		// The PIN field is forced visible here whatever the layout's default is, because its text
		// is always sent with the request.
		smsPinField.setVisibility(View.VISIBLE);

		forgotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String email = "";
				// Only the mobile number is required. It must be non-empty and exactly 10
				// characters, so "12345" fails the second branch.
				if (mobileField.getText().toString().length() == 0) {
					BasePage.showMessage(ForgetPwd.this,
							getResources().getString(R.string.plsentermobileno), R.drawable.error);
					mobileField.requestFocus();
				} else if (mobileField.getText().toString().length() != 10) {
					BasePage.showMessage(ForgetPwd.this,
							getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
					mobileField.requestFocus();
				} else {
					// An empty email is sent as "". A non-empty one must be valid or the click
					// returns without any network call.
					if (emailField.getText().toString().length() == 0) {

						email = "";

					} else {

						email = emailField.getText().toString();

						Boolean result = BasePage.isValidEmail(email);

						if (!result) {
							BasePage.showMessage(ForgetPwd.this, getResources()
									.getString(R.string.plsenteremailformat), R.drawable.error);
							emailField.requestFocus();
							return;
						}
					}
					try {
						
						BasePage.showProgressDialog(ForgetPwd.this);
						String url = "https://www.rechargeportal.example/mRechargewsa/service.asmx/ForgotPassword";
						// Reads the mobile and PIN straight from the widgets at send time; email
						// comes from the local variable set just above.
						final String requestData = RequestBuilder.forgotPasswordRequest(mobileField.getText().toString(),
								smsPinField.getText().toString(), email);
										Request<String> sendData = new StringRequest(
											Request.Method.POST, url,
											new Response.Listener<String>() {
												@Override
												public void onResponse(String response) {
													Log.d("ForgetPwd", response);
													// Any other queued request with this tag is dropped
													// once a reply arrives, so duplicate taps yield one
													// result.
													AppController.getInstance().getRequestQueue().cancelAll("ForgetPwd_Req");

													try {
														// The JSON object is embedded in the service response text
														String part1 = response
																.substring(response
																		.indexOf("{"));
														// Keeps the text from the first "{" through the last
														// "}". If there is no "}", lastIndexOf gives -1,
														// part2 becomes "", and JSONObject throws into the
														// catch below.
														String part2 = part1
																.substring(
																		0,
																		part1.lastIndexOf("}") + 1);

														JSONObject jsonObject = new JSONObject(
																part2);
														Log.d("jsonObject",
																"" + jsonObject);

														// Status fields are read from the nested MRRESP
														// object, and SessionData stores them for the branch
														// below.
														jsonObject = jsonObject
																.getJSONObject("MRRESP");
														SessionData.setStatusMessage(jsonObject
																.getString("STMSG"));
														SessionData.setStatusCode(jsonObject
																.getString("STCODE"));

														// Only "0" counts as success. The server's STMSG is
														// shown in both branches: as the dialog text here,
														// and as an error message otherwise.
														if (SessionData.getStatusCode()
																		.equals("0")) {
															BasePage.closeProgressDialog();
														
															AlertDialog.Builder builder = new AlertDialog.Builder(
																	ForgetPwd.this);

															builder.setTitle(R.string.app_name);
															builder.setMessage(SessionData.getStatusMessage());
															builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
																	// The result is set before finish() so the calling
																	// activity receives RESULT_OK.
																	setResult(RESULT_OK);
																	ForgetPwd.this.finish();

																}
                                                            });
															builder.show();

														} else {
															BasePage.closeProgressDialog();
															BasePage.showMessage(
																	ForgetPwd.this,
																	SessionData.getStatusMessage(), R.drawable.error);
														}

													} catch (Exception e) {
														// Parsing or display failures close the progress
														// dialog, report to Crashlytics and show the
														// inconvenience message.
														BasePage.closeProgressDialog();
														e.printStackTrace();
														Crashlytics.logException(e);
														BasePage.showMessage(
																ForgetPwd.this,
																"ForgetPwd "+getResources().getString(R.string.inconvinience),R.drawable.error);
													}

												}

											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError error) {
													VolleyLog.d("ForgetPwd", "Error: " + error.getMessage());
													Crashlytics.logException(error);
													BasePage.closeProgressDialog();
													// Volley's NoConnectionError is a subclass of
													// NetworkError, so it has to be tested before the
													// NetworkError branch to keep its own message.
													if (error instanceof TimeoutError) {
														BasePage.showMessage(ForgetPwd.this, "ForgetPwd  "+getResources().getString(R.string.timeout)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
													} else if (error instanceof NoConnectionError) {
														BasePage.showMessage(ForgetPwd.this, "ForgetPwd  "+getResources().getString(R.string.checkinternet), R.drawable.error);
													} else if (error instanceof AuthFailureError) {
														BasePage.showMessage(ForgetPwd.this, "ForgetPwd  "+getResources().getString(R.string.networkAuth)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
													} else if (error instanceof ServerError) {
														BasePage.showMessage(ForgetPwd.this, "ForgetPwd  "+getResources().getString(R.string.serverError)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
													} else if (error instanceof NetworkError) {
														BasePage.showMessage(ForgetPwd.this, "ForgetPwd  "+getResources().getString(R.string.networkError)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
													} else {
														BasePage.showMessage(ForgetPwd.this, "ForgetPwd  "+getResources().getString(R.string.error_occured)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
													}

												}
											}) {

										@Override
										protected Map<String, String> getParams() {
											// The request string travels as a single form field,
											// sRequest, in the POST body.
											Map<String, String> params = new HashMap<String, String>();
											params.put("sRequest", requestData);
											return params;
										}
									};
													// One retry is allowed; with a 1.0 multiplier,
													// Volley doubles the timeout on the second attempt.
													sendData.setRetryPolicy(new DefaultRetryPolicy(
															BasePage.requestTimeout,
																	1,
															1.0f));
													AppController.getInstance().addToRequestQueue(sendData, "ForgetPwd_Req");

												} catch (Exception e) {
													// Failures while building or queuing are only
													// logged; no message is shown.
													e.printStackTrace();
													Crashlytics.logException(e);
												}

											}

								}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the progress dialog whenever the activity leaves the foreground, so it does not
		// stay attached to a paused screen.
		BasePage.closeProgressDialog();
	}

}
