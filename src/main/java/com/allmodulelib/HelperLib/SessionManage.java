/*
 * Stores the FCM token and a flag saying the server has it in the private preferences file
 * session; they read as empty and false until set.
 */
package com.allmodulelib.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the FCM token and whether the server has it.
 */
public class SessionManage {

    private final SharedPreferences prefs;

    public SessionManage(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public boolean isTokenSaved() {
        return prefs.getBoolean("tokenSaved", false);
    }

    public void setTokenSaved(boolean saved) {
        prefs.edit().putBoolean("tokenSaved", saved).apply();
    }

    public String getFcmToken() {
        return prefs.getString("fcmToken", "");
    }

    public void setFcmToken(String token) {
        // A null token is stored as the empty string, the value getFcmToken returns when none is
        // saved.
        prefs.edit().putString("fcmToken", token == null ? "" : token).apply();
    }
}
