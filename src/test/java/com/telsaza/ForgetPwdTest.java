/*
 * Tests the forgotten-password screen opened from the login screen. submit types a mobile number
 * and an e-mail and taps the button. Each test checks the server's reply, one of the screen's own
 * checks, or the result code the screen finishes with.
 */
package com.telsaza;

import static com.telsaza.TestSupport.RETAILER;
import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    private ForgetPwd screen;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgot_password);
        // Opens the screen from the intent that the login screen's forgot-password button started.
        screen = TestSupport.open(ForgetPwd.class, TestSupport.nextStarted(login));
    }

    private void submit(String mobile, String email) {
        type(screen, R.id.mobileno, mobile);
        type(screen, R.id.email, email);
        click(screen, R.id.btn_forgot);
    }

    @Test
    public void knownMobileShowsTheServersMessageAndOkFinishesWithOk() {
        // The retailer's mobile is registered, and leaving the e-mail empty is accepted.
        submit(RETAILER, "");

        assertEquals("Your password has been sent to your registered mobile number", TestSupport.awaitReply());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // OK on the reply closes the screen with RESULT_OK for the login screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void unknownMobileGetsTheServersErrorAndStays() {
        submit("9000012345", "");

        assertEquals("Mobile Number Not Registered", TestSupport.awaitReply());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void mistakesShowTheirMessageAndSendNothingAndBackCancels() {
        // An empty mobile, a 9-digit mobile and an e-mail with nothing after the @ are each
        // refused before any request is sent, as the missing progress dialog shows.
        String[][] cases = {
                {"", "", screen.getString(R.string.plsentermobileno)},
                {"987654321", "", screen.getString(R.string.plsenterdigitmobno)},
                {RETAILER, "ravi@demo", screen.getString(R.string.plsenteremailformat)},
        };
        for (String[] c : cases) {
            submit(c[0], c[1]);
            assertEquals(c[2], TestSupport.alertMessage());
            assertFalse(TestSupport.progressShown());
        }

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back without a success finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
