/*
 * Robolectric tests of the member registration screen, reached the way a user gets there: through
 * the sign-up button on a new LoginActivity. submit fills the eight fields in a fixed order and
 * presses submit. The tests then check the server's success alert and a login with the new
 * account, the server's error toast for a mobile that is already registered, and the toast each
 * local check shows while no progress dialog appears.
 */
package com.telsaza;

import static com.telsaza.TestSupport.RETAILER;
import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.allmodulelib.beans.SessionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberRegistrationTest {

    private MemberRegistration screen;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.signup);
        // Opens the screen from the intent that the sign-up click started, so it runs with
        // whatever LoginActivity passes to it.
        screen = TestSupport.open(MemberRegistration.class, TestSupport.nextStarted(login));
    }

    /** full name, firm, mobile, city, pincode, password, reference mobile, e-mail. */
    private void submit(String... v) {
        // The order matches the varargs. Values past the eighth are ignored, which lets the cases
        // below carry their expected message as a ninth entry.
        int[] ids = {R.id.fname, R.id.firm, R.id.mobile, R.id.city, R.id.pincode, R.id.password, R.id.ref_mobile,
                R.id.email};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], v[i]);
        }
        // Clears earlier toasts so that the latest toast read afterwards comes from this submit.
        ShadowToast.reset();
        click(screen, R.id.btnSubmit);
    }

    @Test
    public void newMemberSignsUpAndThenLogsIn() {
        submit("Asha Kumar", "Kumar Stores", "9123456780", "Nagpur", "440001", "secret1", "", "");

        // The progress dialog closes when the reply arrives, and the alert is read only after
        // that.
        TestSupport.waitUntil(() -> !TestSupport.progressShown());
        assertEquals("Registration Successful. Login with your mobile number and password", TestSupport.alertMessage());
        // OK on the success alert opens LoginActivity and finishes this screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(screen));
        assertTrue(screen.isFinishing());

        // The new credentials work at once, and the session holds the firm and mobile that were
        // entered.
        assertNotNull(TestSupport.login("9123456780", "secret1"));
        assertEquals("Kumar Stores", SessionData.getFirmName());
        assertEquals("9123456780", SessionData.getMobileNo());
        // The account's state id equals the third entry of the stateID array.
        assertEquals(Integer.parseInt(screen.getResources().getStringArray(R.array.stateID)[2]),
                SessionData.getStateId());
    }

    @Test
    public void registeredMobileGetsTheServersError() {
        submit("Asha Kumar", "Kumar Stores", RETAILER, "Nagpur", "440001", "secret1", "", "");

        // The toast stays null until the reply arrives, because of the reset in submit.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Mobile Number Already Registered", ShadowToast.getTextOfLatestToast());
        // No progress dialog is left showing after the error.
        assertFalse(TestSupport.progressShown());
        assertNull(TestSupport.nextStarted(screen));
    }

    @Test
    public void mistakesShowTheirMessageAndSendNothing() {
        // One bad field per row. A one-word name and a name with a double space both fail the
        // single-space check. A 9-digit mobile and a 5-digit reference mobile fail the length
        // check, a 5-character password is refused, and an e-mail with nothing after the at sign
        // fails the format check.
        String[][] cases = {
                {"Asha", "Firm", "9123456780", "City", "440001", "secret1", "", "", s(R.string.plsenterspacename)},
                {"Asha  Kumar", "Firm", "9123456780", "City", "440001", "secret1", "", "", s(R.string.plsenterspacename)},
                {"Asha Kumar", "", "9123456780", "City", "440001", "secret1", "", "", s(R.string.plsenterfirm)},
                {"Asha Kumar", "Firm", "", "City", "440001", "secret1", "", "", s(R.string.plsentermobileno)},
                {"Asha Kumar", "Firm", "912345678", "City", "440001", "secret1", "", "", s(R.string.mobilelength)},
                {"Asha Kumar", "Firm", "9123456780", "", "440001", "secret1", "", "", s(R.string.plsentercitynm)},
                {"Asha Kumar", "Firm", "9123456780", "City", "", "secret1", "", "", s(R.string.plsenterpincode)},
                {"Asha Kumar", "Firm", "9123456780", "City", "440001", "short", "", "", s(R.string.plsenterpassword)},
                {"Asha Kumar", "Firm", "9123456780", "City", "440001", "secret1", "98765", "", s(R.string.mobilelength)},
                {"Asha Kumar", "Firm", "9123456780", "City", "440001", "secret1", "", "asha@", s(R.string.plsenteremailformat)},
        };
        for (String[] c : cases) {
            submit(c);
            assertEquals(c[8], ShadowToast.getTextOfLatestToast());
            // No progress dialog means the check stopped the submit before any request.
            assertFalse(TestSupport.progressShown());
        }
    }

    private String s(int id) {
        return screen.getString(id);
    }
}
