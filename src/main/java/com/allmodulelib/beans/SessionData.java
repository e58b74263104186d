/*
 * Keeps the logged-in member's session and the last reply's status in static fields, so every
 * caller in the process reads and writes one shared copy. Each String setter passes its value
 * through text, so a getter never returns null, and callers such as the list tasks can compare
 * getStatusCode() with "0" without a null check. The two ints are stored as given. clear puts
 * every field back to its starting value, "" or 0; each setter changes only its own field.
 */
package com.allmodulelib.beans;

/**
 * The one store of the logged-in member's session and of the last server reply's status. Every
 * String value reads "" until it is set.
 */
public class SessionData {

    /**
     * statusCode and statusMessage describe the most recent reply; MemberListTask and
     * ServiceListTask parse rows only while statusCode equals "0".
     */
    private static String statusCode = "", statusMessage = "";
    private static String mobileNo = "", smsPassword = "", userId = "", password = "";
    private static String firmName = "", memberName = "", balance = "", discount = "", outstanding = "";
    private static String memberLevel = "", retailerLevel = "", address = "", pincode = "";
    private static String deviceToken = "", news = "";
    private static String latitude = "", longitude = "", accuracy = "";
    /**
     * The ints bypass text and accept any value, negatives included; both read 0 until set and
     * again after clear.
     */
    private static int stateId = 0, updateFlag = 0;

    /**
     * Turns null into "" and returns any other value unchanged; for example setNews(null) followed
     * by getNews() gives "".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Resets all twenty String fields to "" and both ints to 0, the values the declarations start
     * with, so none of the previous session's values stays readable here.
     */
    public static void clear() {
        statusCode = statusMessage = mobileNo = smsPassword = userId = password = "";
        firmName = memberName = balance = discount = outstanding = "";
        memberLevel = retailerLevel = address = pincode = deviceToken = news = "";
        latitude = longitude = accuracy = "";
        stateId = updateFlag = 0;
    }

    public static String getStatusCode() { return statusCode; }
    public static void setStatusCode(String value) { statusCode = text(value); }
    public static String getStatusMessage() { return statusMessage; }
    public static void setStatusMessage(String value) { statusMessage = text(value); }

    public static String getMobileNo() { return mobileNo; }
    public static void setMobileNo(String value) { mobileNo = text(value); }
    public static String getSmsPassword() { return smsPassword; }
    public static void setSmsPassword(String value) { smsPassword = text(value); }
    public static String getUserId() { return userId; }
    public static void setUserId(String value) { userId = text(value); }
    public static String getPassword() { return password; }
    public static void setPassword(String value) { password = text(value); }

    public static String getFirmName() { return firmName; }
    public static void setFirmName(String value) { firmName = text(value); }
    public static String getMemberName() { return memberName; }
    public static void setMemberName(String value) { memberName = text(value); }
    public static String getBalance() { return balance; }
    public static void setBalance(String value) { balance = text(value); }
    public static String getDiscount() { return discount; }
    public static void setDiscount(String value) { discount = text(value); }
    public static String getOutstanding() { return outstanding; }
    public static void setOutstanding(String value) { outstanding = text(value); }

    public static String getMemberLevel() { return memberLevel; }
    public static void setMemberLevel(String value) { memberLevel = text(value); }
    public static String getRetailerLevel() { return retailerLevel; }
    public static void setRetailerLevel(String value) { retailerLevel = text(value); }
    public static int getStateId() { return stateId; }
    public static void setStateId(int value) { stateId = value; }
    public static String getAddress() { return address; }
    public static void setAddress(String value) { address = text(value); }
    public static String getPincode() { return pincode; }
    public static void setPincode(String value) { pincode = text(value); }
    public static int getUpdateFlag() { return updateFlag; }
    public static void setUpdateFlag(int value) { updateFlag = value; }
    public static String getDeviceToken() { return deviceToken; }
    public static void setDeviceToken(String value) { deviceToken = text(value); }
    public static String getNews() { return news; }
    public static void setNews(String value) { news = text(value); }

    /**
     * Location values are kept as text; nothing here parses or range-checks them.
     */
    public static String getLatitude() { return latitude; }
    public static void setLatitude(String value) { latitude = text(value); }
    public static String getLongitude() { return longitude; }
    public static void setLongitude(String value) { longitude = text(value); }
    public static String getAccuracy() { return accuracy; }
    public static void setAccuracy(String value) { accuracy = text(value); }
}
