/*
 * Holds app-wide settings in static fields, so every screen and request sees the same values;
 * strings start empty and ints at zero until their setters run, so getBaseUrl gives an empty
 * prefix if read earlier.
 */
package com.allmodulelib.beans;

/**
 * App-wide settings, set once by the login screen and read by every request.
 */
public class AppSettings {

    private static int serviceId, appIcon;
    /**
     * Starting the strings empty rather than null lets getters such as getAppFolder use them
     * without a null check.
     */
    private static String authCode = "", authKey = "", appName = "", baseUrl = "", version = "", packageName = "";

    public static int getServiceId() { return serviceId; }
    public static void setServiceId(int value) { serviceId = value; }
    public static String getAuthCode() { return authCode; }
    public static void setAuthCode(String value) { authCode = value; }
    public static String getAuthKey() { return authKey; }
    public static void setAuthKey(String value) { authKey = value; }
    public static String getAppName() { return appName; }
    /**
     * Returns the same value as getAppName.
     */
    public static String getAppTitle() { return getAppName(); }
    public static void setAppName(String value) { appName = value; }
    public static String getBaseUrl() { return baseUrl; }
    public static void setBaseUrl(String value) { baseUrl = value; }
    public static int getAppIcon() { return appIcon; }
    public static void setAppIcon(int value) { appIcon = value; }
    public static String getVersion() { return version; }
    public static void setVersion(String value) { version = value; }
    public static String getPackageName() { return packageName; }
    public static void setPackageName(String value) { packageName = value; }

    /** The app's folder under the storage directory: its name without spaces. */
    public static String getAppFolder() { return appName.replace(" ", ""); }
}
