/*
 * Collects a membership enquiry from a form, checks it field by field on submit, and posts it as
 * one form parameter to the service's MembershipEnquiry endpoint through the shared Volley queue.
 * The submit handler copies the fields into instance strings and stops at the first failed check,
 * showing a message and focusing that field; otherwise it queues a request tagged "Enquiry_Req".
 * The response listener pulls a JSON object out of the reply text and stores its status message
 * and code in SessionData. It then either shows a thank-you dialog that clears the form or shows
 * the server's message, while the error listener maps Volley failure types to messages.
 */
package com.telsaza;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.beans.AppSettings;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Enquiry extends AppCompatActivity {

	/**
	 * Input widgets; the submit handler reads them fresh on every click, so nothing here caches
	 * user input between submissions.
	 */
	EditText firmField, firstNameField, lastNameField, mobileField, emailField, cityField, refMobileField;
	Button submitButton;
	/**
	 * Filled from the form on each submit and passed to RequestBuilder; the empty defaults only
	 * matter before the first click.
	 */
	String mTypeText, firstName = "", lastName = "", firm = "", email = "", city = "", refMobile = "", mobile = "";
	public static TextView mTypeView;
	/**
	 * Static so code outside this activity can set the selected member type; this class only reads
	 * it, when building the request, so whatever was stored last is what gets sent.
	 */
	public static String mTypeCode = "";
	BaseActivity baseActivity;

	/**
	 * Back goes to LoginActivity and finishes this screen, instead of returning to whatever was
	 * beneath it in the back stack.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(Enquiry.this,LoginActivity.class));
		Enquiry.this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.enquiry);
		mTypeView = findViewById(R.id.enquiry_mtype);
		firstNameField = findViewById(R.id.fname);
		lastNameField = findViewById(R.id.lname);
		firmField = findViewById(R.id.firm);
		emailField = findViewById(R.id.email);
		mobileField = findViewById(R.id.mobile);
		refMobileField = findViewById(R.id.ref_mobile);
		cityField = findViewById(R.id.city);
		submitButton = findViewById(R.id.btnSubmit);

		baseActivity = new BaseActivity();

		// Tapping the member-type label opens MemberTypeDialog through the framework
		// FragmentManager, which matches the android.app.FragmentManager import.
		mTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentManager fm = getFragmentManager();
				MemberTypeDialog dialogFragment = new MemberTypeDialog();
				dialogFragment.show(fm, "dialog");

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Values are captured before validation, so a rejected submit still overwrites the
				// previous values in these fields.
				firstName = firstNameField.getText().toString();
				lastName = lastNameField.getText().toString();
				firm = firmField.getText().toString();
				email = emailField.getText().toString();
				mobile = mobileField.getText().toString();
				refMobile = refMobileField.getText().toString();
				city = cityField.getText().toString();
				mTypeText=mTypeView.getText().toString();
				
				// Checks run in a fixed order: member type, firm, first name, last name, mobile
				// present, mobile length, city, optional reference mobile, optional email. Only
				// the first failure is reported. Lengths are raw text lengths, so a field of
				// spaces counts as filled.
				if (mTypeView.getText().toString().length() == 0) {

					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.plsselectmtype), R.drawable.error);
					mTypeView.requestFocus();

				} else if (firmField.getText().toString().length() == 0) {

					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.plsenterfirm), R.drawable.error);
					firmField.requestFocus();
				} else if (firstNameField.getText().toString().length() == 0) {
					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.plsenterfname), R.drawable.error);
					firstNameField.requestFocus();

				} else if (lastNameField.getText().toString().length() == 0) {

					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.plsenterlname), R.drawable.error);
					lastNameField.requestFocus();

				} else if (mobileField.getText().toString().length() == 0) {

					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.plsentermobileno), R.drawable.error);
					mobileField.requestFocus();

				} else if (mobileField.getText().toString().length() != 10) {

					// The length is counted in characters, not digits. For example, "98765" (5) or
					// "98765432100" (11) both fail here, while any 10-character text passes.
					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.mobilelength), R.drawable.error);
					mobileField.requestFocus();

				} else if (cityField.getText().toString().length() == 0) {

					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.plsentergroup), R.drawable.error);
					cityField.requestFocus();

				} else if (refMobileField.getText().toString().length() > 0 && refMobileField.getText().toString().length() != 10){
					// The reference mobile is optional: an empty field passes, and any non-empty
					// value must be exactly 10 characters, using the same message as the main
					// mobile check.
					BasePage.showMessage(Enquiry.this,
							getResources().getString(R.string.mobilelength), R.drawable.error);
					refMobileField.requestFocus();

				 } else {
					// Email is optional as well; it is validated only when something was typed,
					// and a bad format returns before any request is built.
					if (emailField.getText().toString().length() > 0 ) {
						Boolean result = BasePage.isValidEmail(email);
						Log.d("reesult",result.toString());
						if(!result){
							BasePage.showMessage(Enquiry.this,
									getResources().getString(R.string.plsenteremailformat), R.drawable.error);
							emailField.requestFocus();
							return;
						}
					}

					try {
						// The progress dialog opens before queuing; every response and error path
						// below closes it.
						BasePage.showProgressDialog(Enquiry.this);

						// The endpoint is relative to AppSettings.getBaseUrl(), so the configured
						// server decides where the enquiry goes.
						String url = AppSettings.getBaseUrl() + "service.asmx/MembershipEnquiry";
						// Final so the anonymous request below can capture it in getParams; field
						// order here follows RequestBuilder's parameter list, not the form layout.
						final String requestData = RequestBuilder.membershipEnquiryRequest(firstName, firm, lastName, mobile, email, refMobile, city, mTypeCode);
						
						Request<String> sendData = new StringRequest(
								Request.Method.POST, url,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {

										Log.d("Enquiry", response);
										// Cancels any other queued request with the same tag once
										// a reply arrives, so repeated taps do not produce several
										// result dialogs.
										AppController.getInstance().getRequestQueue().cancelAll("Enquiry_Req");

										try {
											// The JSON object is embedded in the service response text
											String part1 = response.substring(response.indexOf("{"));
											// Keeps the text from the first "{" through the last
											// "}". For example, a reply of
											// <string>{"MRRESP":{"STCODE":"0"}}</string> yields
											// {"MRRESP":{"STCODE":"0"}}. With no "{",
											// substring(-1) throws and the catch below reports the
											// generic error.
											String part2 = part1.substring(0, part1.lastIndexOf("}") + 1);
											
											JSONObject jsonObject = new JSONObject(part2);
											Log.d("jsonObject", "" + jsonObject);

											// The status lives under MRRESP. A missing key or a
											// missing STMSG or STCODE throws JSONException, which
											// lands in the catch.
											jsonObject = jsonObject.getJSONObject("MRRESP");
											SessionData.setStatusMessage(jsonObject.getString("STMSG"));
											SessionData.setStatusCode(jsonObject.getString("STCODE"));

											// Status code "0" is the only success value; any other
											// code shows the server's own STMSG as an error.
											if (SessionData.getStatusCode().equals("0")) {

												BasePage.closeProgressDialog();

												androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
														Enquiry.this);
												builder.setTitle(R.string.app_name);
												builder.setMessage("Thank you. \n We will get back to you soon");
												builder.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Clearing happens only when OK is pressed, so the
																// user can still see what was sent while the
																// thank-you dialog is open.
																emailField.setText("");
																firmField.setText("");
																firstNameField.setText("");
																lastNameField.setText("");
																mobileField.setText("");
																refMobileField.setText("");
																// Restores the prompt text from R.string.mtype
																// instead of an empty string.
																mTypeView.setText(R.string.mtype);
																cityField.setText("");
																firmField.requestFocus();
																dialog.dismiss();
															}
														});
												builder.show();

											} else {
												BasePage.closeProgressDialog();
												BasePage.showMessage(Enquiry.this,
														SessionData.getStatusMessage(),R.drawable.error);
											}

										} catch (Exception e) {
											// Covers both a malformed reply and a failure while
											// showing the result; it logs to Crashlytics and shows
											// a fixed message.
											BasePage.closeProgressDialog();
											e.printStackTrace();
											Crashlytics.logException(e);
											BasePage.showMessage(Enquiry.this,
													"Enquiry  Sorry for the inconvenience. \n Please Try Later",R.drawable.error);
										}

									}

								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										VolleyLog.d("Enquiry", "Error: " + error.getMessage());
										Crashlytics.logException(error);
										BasePage.closeProgressDialog();
										// Specific Volley types are tested before NetworkError. In
										// Volley, NoConnectionError is a subclass of NetworkError,
										// so swapping the order would hide the "check internet"
										// message.
										if (error instanceof TimeoutError) {
											BasePage.showMessage(Enquiry.this, "Enquiry  "+getResources().getString(R.string.timeout)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
										} else if (error instanceof NoConnectionError) {
											BasePage.showMessage(Enquiry.this, "Enquiry  "+getResources().getString(R.string.checkinternet), R.drawable.error);
										} else if (error instanceof AuthFailureError) {
											BasePage.showMessage(Enquiry.this, "Enquiry  "+getResources().getString(R.string.networkAuth)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
										} else if (error instanceof ServerError) {
											BasePage.showMessage(Enquiry.this, "Enquiry  "+getResources().getString(R.string.serverError)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
										} else if (error instanceof NetworkError) {
											BasePage.showMessage(Enquiry.this, "Enquiry  "+getResources().getString(R.string.networkError)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
										} else {
											BasePage.showMessage(Enquiry.this, "Enquiry  "+getResources().getString(R.string.error_occured)+" "+getResources().getString(R.string.tryAgain), R.drawable.error);
										}

									}
								}) {

							@Override
							protected Map<String, String> getParams() {
								// The whole request is sent as one form-encoded POST field named
								// sRequest.
								Map<String, String> params = new HashMap<String, String>();
								params.put("sRequest", requestData);
								return params;
							}
						};
						// This allows one retry. With a backoff multiplier of 1.0, Volley doubles
						// the timeout for the retry: a 30000 ms first attempt would be followed by
						// a 60000 ms second one.
						sendData.setRetryPolicy(new DefaultRetryPolicy(
								BasePage.requestTimeout,
										1,
								1.0f));
						// The tag passed here is the same one cancelAll uses in the response
						// listener.
						AppController.getInstance().addToRequestQueue(sendData, "Enquiry_Req");

					} catch (Exception e) {
						// Only logs; errors from building or queuing the request show nothing to
						// the user.
						e.printStackTrace();
						Crashlytics.logException(e);
					}

				}
			}

		});

	}

}
