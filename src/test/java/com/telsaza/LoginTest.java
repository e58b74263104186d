/*
 * Robolectric tests of the login screen: a correct login filling the session, a server rejection,
 * local checks on the fields, the remember-me checkbox, the forced-update flag and the buttons
 * that lead off the screen. setUp builds a new LoginActivity for each test. submit types the user
 * id and password and presses the login button, and each test then checks the alert, dialog,
 * started intent or stored data that should follow. Some tests log in through TestSupport.login
 * instead, which returns the HomePage that opens.
 */
package com.telsaza;

import static com.telsaza.TestSupport.RETAILER;
import static com.telsaza.TestSupport.RETAILER_PASSWORD;
import static com.telsaza.TestSupport.awaitAlert;
import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.beans.SessionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Built anew in setUp, so no test sees text or dialogs left by another.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields before clicking, so each case tests one field's check while the other
     * field is valid.
     */
    private void submit(String userId, String password) {
        type(login, R.id.username, userId);
        type(login, R.id.password, password);
        click(login, R.id.btn);
    }

    @Test
    public void rightLoginOpensHomeWithTheSessionFilled() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);

        assertNotNull(home);
        assertEquals("Demo Retail Store", SessionData.getFirmName());
        assertEquals("5000.00|2500.00", SessionData.getBalance());
        assertEquals("1234", SessionData.getSmsPassword());
        assertEquals(RETAILER, SessionData.getMobileNo());
        assertEquals("5", SessionData.getMemberLevel());
        assertEquals("5", SessionData.getRetailerLevel());
        assertEquals(3, SessionData.getStateId());
        assertFalse(SessionData.getAddress().isEmpty());
        assertFalse(SessionData.getPincode().isEmpty());
        assertFalse(SessionData.getNews().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        submit(RETAILER, "wrong99");

        // The alert carries the server's message, which is why it is awaited rather than read at
        // once.
        assertEquals("Invalid User ID or Password", awaitAlert());
        // Null means no next screen was started.
        assertNull(TestSupport.nextStarted(login));
    }

    @Test
    public void harmlessMistakesShowTheirMessageAndSendNothing() {
        // Each row holds a user id, a password and the expected message, with one bad field per
        // row: an empty id, an empty password, a quote, a double quote or a space in the password,
        // and a non-digit in the id.
        String[][] cases = {
                {"", RETAILER_PASSWORD, login.getString(R.string.plsenteruseid)},
                {RETAILER, "", login.getString(R.string.plsenterpassword)},
                {RETAILER, "pa'ss", login.getString(R.string.pwd_errormsg)},
                {RETAILER, "pa\"ss", login.getString(R.string.pwd_errormsg)},
                {RETAILER, "pa ss", login.getString(R.string.pwd_errormsg)},
                {"98765-3210", RETAILER_PASSWORD, login.getString(R.string.uid_error)},
        };
        for (String[] c : cases) {
            submit(c[0], c[1]);
            // Read right after the click without any wait, so these checks must take effect before
            // any request is made.
            assertEquals(c[2], TestSupport.alertMessage());
            // Lets anything the click posted run before checking that no screen opened.
            ShadowLooper.idleMainLooper();
            assertNull(TestSupport.nextStarted(login));
        }
    }

    @Test
    public void rememberSavesTheUserIdButNotThePasswordForTheNextStartAndUntickedEmptiesIt() {
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(true);
        // With remember ticked, a second LoginActivity starts with the user id filled, the
        // password empty and the box still ticked.
        submit(RETAILER, RETAILER_PASSWORD);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(RETAILER, ((EditText) next.findViewById(R.id.username)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chkRem)).isChecked());

        ((CheckBox) next.findViewById(R.id.chkRem)).setChecked(false);
        // The same login with the box cleared; the login table must then be empty right after the
        // click, with no wait.
        type(next, R.id.username, RETAILER);
        type(next, R.id.password, RETAILER_PASSWORD);
        click(next, R.id.btn);
        Cursor rows = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllRows(DatabaseHelper.TABLE_LOGIN);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void updateFlagShowsForceUpdateInsteadOfHome() {
        // The login reply for this account carries the update flag.
        submit("9876511111", "upd123");

        // The dialog is added to the platform FragmentManager under the tag "dialog" only once the
        // reply arrives, so the test waits for it.
        TestSupport.waitUntil(() -> login.getFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(login.getFragmentManager().findFragmentByTag("dialog") instanceof ForceUpdateDialog);
        assertNull(TestSupport.nextStarted(login));
    }

    @Test
    public void waysOutOfTheLoginScreen() {
        // Each way out is clicked in turn and the screen it started is read.
        click(login, R.id.signup);
        assertEquals(MemberRegistration.class.getName(), TestSupport.nextScreen(login));
        click(login, R.id.btnenquiry);
        assertEquals(Enquiry.class.getName(), TestSupport.nextScreen(login));
        click(login, R.id.layout_enquiry);
        assertEquals(Enquiry.class.getName(), TestSupport.nextScreen(login));
        click(login, R.id.forgot_password);
        assertEquals(ForgetPwd.class.getName(), TestSupport.nextScreen(login));
        // The footer opens the website through an ACTION_VIEW intent with BaseActivity.websiteUrl
        // as its data.
        click(login, R.id.footer_login);
        Intent site = TestSupport.nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(BaseActivity.websiteUrl, site.getDataString());

        // Back asks before leaving the screen.
        login.onBackPressed();
        assertEquals("Do you want to exit?", TestSupport.latestDialogText());
    }
}
