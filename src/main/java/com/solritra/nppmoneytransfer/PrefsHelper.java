/*
 * Stores the current money-transfer customer in the private preferences file npp_customer under
 * the public key constants; saveCustomer writes all eight values in one edit and the getters read
 * single keys back.
 */
package com.solritra.nppmoneytransfer;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static final String PREFS_NAME = "npp_customer";

    public static final String CUSTOMER_NO = "customer_no";
    public static final String CUSTOMER_MOBILE = "customer_mobile";
    public static final String CUSTOMER_NAME = "customer_name";
    public static final String CUSTOMER_LIMIT = "customer_limit";
    public static final String CUSTOMER_RVC = "customer_rvc";
    public static final String IMPS_STATUS = "imps_status";
    public static final String NEFT_STATUS = "neft_status";
    public static final String CUSTOMER_LOCATION = "customer_location";

    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        // Uses the application context, so the helper holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveCustomer(int customerNo, String mobile, String name, String limit, String rvc,
                             int imps, int neft, int location) {
        // apply writes to disk in the background, but getString and getInt see the new values at
        // once.
        prefs.edit()
                .putInt(CUSTOMER_NO, customerNo)
                .putString(CUSTOMER_MOBILE, mobile)
                .putString(CUSTOMER_NAME, name)
                .putString(CUSTOMER_LIMIT, limit)
                .putString(CUSTOMER_RVC, rvc)
                .putInt(IMPS_STATUS, imps)
                .putInt(NEFT_STATUS, neft)
                .putInt(CUSTOMER_LOCATION, location)
                .apply();
    }

    /**
     * CUSTOMER_NO, IMPS_STATUS, NEFT_STATUS and CUSTOMER_LOCATION are stored as ints; reading one
     * of them here throws ClassCastException, so use getInt for those.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
