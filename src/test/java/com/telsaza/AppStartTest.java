/*
 * Checks that the app's launcher intent resolves to LoginActivity. The screen built from that
 * intent must have its username and password fields, both buttons and the footer version text.
 */
package com.telsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void launcherOpensLoginScreenWithItsFieldsAndButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telsaza");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Starts the screen with the launcher's own intent, so the check covers what the launcher
        // would open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertTrue(login.findViewById(R.id.btn) instanceof Button);
        assertTrue(login.findViewById(R.id.signup) instanceof Button);
        assertEquals("Version : 1.6", ((TextView) login.findViewById(R.id.footer_login)).getText().toString());
    }
}
