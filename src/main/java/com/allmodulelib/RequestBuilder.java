/*
 * Builds the XML request texts that ServerRequest wraps in the SOAP envelope. Each public method
 * names a request type and a list of tag/value pairs; memberRequest puts the session's mobile
 * number and SMS password first, and request writes the MRREQ element. Login, membership enquiry,
 * forgot-password and signup skip memberRequest, so they carry no session credentials and can be
 * built before a login fills SessionData. Values are escaped; the request type and tag names are
 * written as given.
 */
package com.allmodulelib;

import android.text.TextUtils;

import com.allmodulelib.beans.SessionData;

/**
 * Builds the {@code <MRREQ>} request texts of the member service. Member requests carry the
 * session's MOBILENO and SMSPWD; every value is HTML-escaped.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    public static String build(String reqType) {
        return memberRequest(reqType);
    }

    public static String build(String reqType, int type) {
        // The type number becomes the TYPE element, so build(x, 11) adds <TYPE>11</TYPE> after the
        // credentials.
        return memberRequest(reqType, "TYPE", String.valueOf(type));
    }

    public static String buildLoginRequest(String userId, String password, String deviceInfo, String osVersion,
                                           String appVersion, int firstLogin, String longitude, String latitude) {
        // FLOGIN carries the firstLogin int as text, and LG and LT the longitude and latitude
        // exactly as given.
        return request("LOGIN", "USERID", userId, "PWD", password, "DEVICE", deviceInfo, "OSVER", osVersion,
                "APPVER", appVersion, "FLOGIN", String.valueOf(firstLogin), "LG", longitude, "LT", latitude);
    }

    public static String membershipEnquiryRequest(String firstName, String firm, String lastName, String mobile,
                                                  String email, String refMobile, String city, String mTypeCode) {
        return request("ME", "FNAME", firstName, "FIRM", firm, "LNAME", lastName, "MOBILE", mobile,
                "EMAIL", email, "REFMOBILE", refMobile, "CITY", city, "MTYPE", mTypeCode);
    }

    public static String forgotPasswordRequest(String mobile, String smsPin, String email) {
        return request("FP", "MOBILE", mobile, "SMSPIN", smsPin, "EMAIL", email);
    }

    public static String memberSignupRequest(String reqType, String firstName, String firm, String lastName,
                                             String mobile, String email, String refMobile, String city,
                                             String memberType, int stateId, String pincode, String password) {
        // The caller picks the request type, so one builder serves each signup kind; STATEID is
        // the numeric state id written as text.
        return request(reqType, "FNAME", firstName, "FIRM", firm, "LNAME", lastName, "MOBILE", mobile,
                "EMAIL", email, "REFMOBILE", refMobile, "CITY", city, "MTYPE", memberType,
                "STATEID", String.valueOf(stateId), "PINCODE", pincode, "PWD", password);
    }

    public static String buildStatusRequest(String trnNo) {
        return memberRequest("TRNSTATUS", "TRNNO", trnNo);
    }

    public static String buildTokenRequest(String token) {
        return memberRequest("UFT", "TOKEN", token);
    }

    public static String buildCustomerRequest(String reqType, String customerMobile, String bankPartnerCode) {
        // These customer and verify builders tag the customer number CUSTOMERNO, while the charge,
        // OTP, recipient builders below tag it CM.
        return memberRequest(reqType, "CUSTOMERNO", customerMobile, "BNKPP", bankPartnerCode);
    }

    public static String buildVerifyRequest(String reqType, String customerMobile, String otp, String bankPartnerCode) {
        return memberRequest(reqType, "CUSTOMERNO", customerMobile, "OTP", otp, "BNKPP", bankPartnerCode);
    }

    public static String buildEnrollRequest(String reqType, String customerMobile, String firstName, String lastName,
                                            String address1, String address2, String address3, String pincode,
                                            String city, String state, String bankPartnerCode) {
        return memberRequest(reqType, "CUSTOMERNO", customerMobile, "FNAME", firstName, "LNAME", lastName,
                "ADD1", address1, "ADD2", address2, "ADD3", address3, "PINCODE", pincode, "CITY", city,
                "STATE", state, "BNKPP", bankPartnerCode);
    }

    public static String buildChargeRequest(String reqType, String amount, int trxnMode, String customerMobile,
                                            String recipientNo, String longitude, String latitude, String accuracy,
                                            String bankPartnerCode) {
        // MODE carries trxnMode as a number, and LG, LT and GAC the location and its accuracy
        // exactly as the caller formatted them.
        return memberRequest(reqType, "CM", customerMobile, "RNO", recipientNo, "AMT", amount,
                "MODE", String.valueOf(trxnMode), "LG", longitude, "LT", latitude, "GAC", accuracy,
                "BNKPP", bankPartnerCode);
    }

    public static String buildSubmitOtpRequest(String reqType, String customerMobile, String requestId, String otp,
                                               String bankPartnerCode) {
        return memberRequest(reqType, "CM", customerMobile, "REQID", requestId, "OTP", otp, "BNKPP", bankPartnerCode);
    }

    public static String buildResendOtpRequest(String reqType, String customerMobile, String requestId,
                                               String bankPartnerCode) {
        return memberRequest(reqType, "CM", customerMobile, "REQID", requestId, "BNKPP", bankPartnerCode);
    }

    public static String buildAddRecipientRequest(String customerMobile, String name, String mobile, String bankName,
                                                  String ifsc, String accountNo, String bankPartnerCode) {
        // NAB and NDB are fixed here, unlike the caller-chosen types of the other customer
        // builders.
        return memberRequest("NAB", "CM", customerMobile, "RNM", name, "RMNO", mobile, "RBNM", bankName,
                "RIFSC", ifsc, "RACNO", accountNo, "BNKPP", bankPartnerCode);
    }

    public static String buildDeleteRecipientRequest(String customerMobile, String recipientNo, String bankPartnerCode) {
        return memberRequest("NDB", "CM", customerMobile, "RNO", recipientNo, "BNKPP", bankPartnerCode);
    }

    private static String memberRequest(String reqType, String... fields) {
        // Four extra slots hold the two credential pairs ahead of the caller's fields; with fields
        // TRNNO and 123 the array becomes MOBILENO, mobile, SMSPWD, password, TRNNO, 123.
        String[] all = new String[fields.length + 4];
        all[0] = "MOBILENO";
        // Trimming keeps stray spaces in the stored session values out of the request.
        all[1] = SessionData.getMobileNo().trim();
        all[2] = "SMSPWD";
        all[3] = SessionData.getSmsPassword().trim();
        System.arraycopy(fields, 0, all, 4, fields.length);
        return request(reqType, all);
    }

    /** fields are tag/value pairs. */
    private static String request(String reqType, String... fields) {
        StringBuilder xml = new StringBuilder("<MRREQ><REQTYPE>").append(reqType).append("</REQTYPE>");
        // Fields must come in pairs: an odd count makes fields[i + 1] run past the end and throw.
        for (int i = 0; i < fields.length; i += 2) {
            // A null value becomes an empty element and others are HTML-escaped, so A&B is written
            // A&amp;B and cannot break the XML.
            String value = fields[i + 1] == null ? "" : TextUtils.htmlEncode(fields[i + 1]);
            xml.append('<').append(fields[i]).append('>').append(value).append("</").append(fields[i]).append('>');
        }
        return xml.append("</MRREQ>").toString();
    }
}
