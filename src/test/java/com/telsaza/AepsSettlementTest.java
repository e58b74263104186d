/*
 * Exercises the AEPS settlement screen as a logged-in retailer whose balance starts at
 * "5000.00|2500.00", with 2500.00 available to settle. Tests fill the amount, optionally take the
 * bank route through chooseBank, submit, and then confirm or cancel the quote alert with press.
 * Confirming sends the settlement, and the reply updates the balance and the home page subtitle.
 * Other tests cover the screen's own checks, server failures and the ways off the screen.
 */
package com.telsaza;

import static com.telsaza.TestSupport.alertMessage;
import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.type;
import static com.telsaza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.BankDetail;
import com.allmodulelib.beans.SessionData;
import com.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AepsSettlementTest {

    private HomePage home;
    private AEPSSettlement screen;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        home = TestSupport.login(TestSupport.RETAILER, TestSupport.RETAILER_PASSWORD);
        screen = TestSupport.open(AEPSSettlement.class, TestSupport.tapTile(home, "AEPS Settlement"));
        // The bank helpers and assertions need the spinner's adapter, which is set after the
        // screen opens, so setup waits for it.
        waitUntil(() -> screen.bankSpinner.getAdapter() != null);
    }

    /** Taps the home grid tile with this title and returns the intent it started. */
    private static void press(int button) {
        // Clicks the given button of the latest AlertDialog, then idles the main looper so its
        // listener has run before the test continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private void chooseBank() {
        ((RadioButton) screen.findViewById(R.id.rd_bank)).setChecked(true);
        // Position 1 is the second entry, National Savings Bank according to the bank test; idling
        // lets the selection listener fill the account number.
        screen.bankSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void walletSettlementOfPartOfTheAepsBalanceLowersIt() {
        assertEquals("2500.00", text(R.id.avamount));
        assertFalse(screen.findViewById(R.id.avamount).isEnabled());
        assertEquals("2500.00", text(R.id.samount));

        type(screen, R.id.samount, "500");
        type(screen, R.id.remarks, "to wallet");
        click(screen, R.id.buttonSubmit);
        // The quote appears before anything is settled. On the wallet route the charge is 0.00, so
        // the transfer amount equals the 500 typed.
        assertEquals("Type : Wallet\nAmount : 500.0\nCharge : 0.00\nDisc(%) : 0.00\nDisc(Rs) : 0.00\n"
                + "Transfer Amount : 500.00\nBank Name : N/A \nAccount No : N/A", TestSupport.awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(TestSupport.awaitAlert().startsWith("Settlement of Rs 500.00 accepted"));
        // Settling 500 moves it from the second part of the balance to the first: 2500.00 - 500 =
        // 2000.00 and 5000.00 + 500 = 5500.00.
        waitUntil(() -> SessionData.getBalance().equals("5500.00|2000.00"));
        waitUntil(() -> String.valueOf(home.getSupportActionBar().getSubtitle()).endsWith("5500.00|2000.00"));
        // After success the screen shows the new available 2000.00, refills the amount with it and
        // clears the remarks.
        assertEquals("2000.00", text(R.id.avamount));
        assertEquals("2000.00", text(R.id.samount));
        assertEquals("", text(R.id.remarks));
    }

    @Test
    public void bankSettlementQuotesTheChosenBankAndCancelOrRefusalSettlesNothing() {
        chooseBank();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bankLayout).getVisibility());
        assertEquals(2, screen.bankSpinner.getCount());
        assertEquals("National Savings Bank", ((BankDetail) screen.bankSpinner.getSelectedItem()).getBankName());
        assertEquals("123456789012", text(R.id.acno));
        assertFalse(screen.findViewById(R.id.acno).isEnabled());

        type(screen, R.id.samount, "1000");
        click(screen, R.id.buttonSubmit);
        String quote = TestSupport.awaitAlert();
        // On the bank route the quote for 1000 includes a 5.00 charge, leaving 1000 - 5 = 995.00
        // to transfer, and ends with the chosen bank and account.
        assertTrue(quote, quote.startsWith("Type : Bank\nAmount : 1000.0\nCharge : 5.00\n"));
        assertTrue(quote, quote.endsWith("Transfer Amount : 995.00\nBank Name : National Savings Bank\n"
                + "Account No : 123456789012"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(TestSupport.latestDialogText());

        type(screen, R.id.samount, "3");
        click(screen, R.id.buttonSubmit);
        // An amount of 3 passes the screen's checks, but the server refuses it and the balance
        // stays the same.
        assertEquals("Settlement Amount Too Low", TestSupport.awaitAlert());
        assertEquals("5000.00|2500.00", SessionData.getBalance());
    }

    @Test
    public void screenChecksShowTheirMessageAndSendNothing() {
        EditText amount = screen.findViewById(R.id.samount);
        // Each amount fails a screen check, shown as the field's error with no dialog: empty, 0.5,
        // one paisa over the 2500.00 available, and a lone dot.
        String[][] cases = {{"", "Please Enter Settlement Amount"}, {"0.5", "Please Enter Valid Settlement Amount"},
                {"2500.01", "Insufficient Available Amount for Settlement"},
                {".", "Please Enter Valid Settlement Amount"}};
        for (String[] c : cases) {
            type(screen, R.id.samount, c[0]);
            click(screen, R.id.buttonSubmit);
            assertEquals(c[1], String.valueOf(amount.getError()));
            assertNull(TestSupport.latestDialogText());
        }

        type(screen, R.id.samount, "100");
        ((RadioButton) screen.findViewById(R.id.rd_bank)).setChecked(true);
        click(screen, R.id.buttonSubmit);
        // On the bank route with no bank picked, the check appears as an alert, which must be
        // dismissed before the next attempt.
        assertEquals("Please Select Bank", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        chooseBank();
        type(screen, R.id.acno, "");
        click(screen, R.id.buttonSubmit);
        assertEquals("Please Enter Account No", alertMessage());
    }

    @Test
    public void lostServerOrBadReplyClosesTheProgressAndSaysSo() {
        String error = screen.getString(R.string.common_error);
        type(screen, R.id.samount, "500");
        StubServer.stop();
        try {
            click(screen, R.id.buttonSubmit);
            // With the server stopped the submit itself fails, so even the quote depends on a
            // request.
            assertEquals(error, TestSupport.awaitReply());
            press(DialogInterface.BUTTON_POSITIVE);

            StubServer.start();
            click(screen, R.id.buttonSubmit);
            TestSupport.awaitAlert();
            // Stopping the server after the quote makes the confirm request fail instead.
            StubServer.stop();
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(error, TestSupport.awaitReply());
        } finally {
            StubServer.start();
        }
        assertEquals("5000.00|2500.00", SessionData.getBalance());

        BasePage.showProgressDialog(screen);
        // Feeds an HTML body straight to the response listener while a progress dialog shows; the
        // listener must close the progress and show the common error.
        new SettlementResponseListener(screen, 500, "").onResponse("<html>Service Unavailable</html>");
        assertFalse(TestSupport.progressShown());
        assertEquals(error, TestSupport.latestDialogText());
    }

    @Test
    public void waysOutOfTheSettlementScreen() {
        click(screen, R.id.tv_selfbank);
        Intent selfBank = TestSupport.nextStarted(screen);
        assertEquals(SelfBankMaster.class.getName(), selfBank.getComponent().getClassName());
        // The self-bank link opens the bank master with a pagetype extra that names this screen.
        assertEquals("aepssettlement", selfBank.getStringExtra("pagetype"));

        screen.onBackPressed();
        assertEquals(HomePage.class.getName(), TestSupport.nextScreen(screen));
        assertTrue(screen.isFinishing());

        shadowOf(screen).clickMenuItem(R.id.action_signout);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(screen));
    }
}
