package com.allmodulelib;

public class AppConstants {

    /** Request code of the add-beneficiary screen. */
    public static final int ADD_RECIPIENT_REQUEST = 301;
    /** The key the face capture request's PID options are derived from. */
    public static final String PID_KEY = "";
}
