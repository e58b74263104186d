/*
 * Robolectric tests of sending money to the beneficiaries of a registered sender: adding, paying
 * and deleting a beneficiary, the IMPS and NEFT choice driven by the sender's saved flags, refused
 * sends, and the list's pull-to-refresh animation. setUp grants location permissions and gives
 * every location provider a fix. openSender then logs in, opens money transfer and looks up the
 * sender until its two beneficiaries are listed. The helpers read the list's rows and the latest
 * dialog, so the steps follow the order in which the screen opens its dialogs. OTPs come from
 * StubServer.lastOtp.
 */
package com.telsaza;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.telsaza.TestSupport.RETAILER_PIN;
import static com.telsaza.TestSupport.allText;
import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.latestDialogText;
import static com.telsaza.TestSupport.open;
import static com.telsaza.TestSupport.type;
import static com.telsaza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allmodulelib.beans.SessionData;
import com.solritra.nppmoneytransfer.NPPMTSend;
import com.solritra.nppmoneytransfer.PrefsHelper;
import com.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NppTransferTest {

    private static final String SENDER = "9000000001";
    private NPPMTSend screen;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted and a fix is set for every provider, so whichever provider the
        // screen asks has a location.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(19.07);
            fix.setLongitude(72.87);
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Logs in, opens money transfer from its home tile and looks up the registered sender. */
    private void openSender() {
        HomePage home = TestSupport.login(TestSupport.RETAILER, TestSupport.RETAILER_PASSWORD);
        screen = TestSupport.open(NPPMTSend.class, TestSupport.tapTile(home, "Money Transfer"));
        type(screen, R.id.senderMob, SENDER);
        click(screen, R.id.btnSubmit);
        // Both the sender panel and its two beneficiary rows must be shown before a test starts.
        waitUntil(() -> screen.findViewById(R.id.senderDetailLayout).isShown() && rows() == 2);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recycler_view_recycler_view);
    }

    private int rows() {
        // Returns -1 while no adapter is set, so the counts the tests wait for cannot match too
        // early.
        return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount();
    }

    private View row(int position) {
        // Runs posted layout work first so that the view holder for the position exists.
        ShadowLooper.idleMainLooper();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void set(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps a row, fills the amount and SMS PIN in the send dialog and presses send; the dialog is
     * returned so a test can retry with other values.
     */
    private Dialog ask(int position, String amount, String pin) {
        row(position).performClick();
        Dialog send = dialog();
        set(send, R.id.send_amount, amount);
        set(send, R.id.smsPin, pin);
        press(send, R.id.bottomDialog_send);
        return send;
    }

    private static String await(String text) {
        // Checked for null because no dialog may be shown yet; returns the full text for further
        // checks.
        waitUntil(() -> latestDialogText() != null && latestDialogText().contains(text));
        return latestDialogText();
    }

    private String limit() {
        return ((TextView) screen.findViewById(R.id.sender_limit)).getText().toString();
    }

    @Test
    public void addSendAndDeleteBeneficiaries() {
        openSender();
        TestSupport.addBeneficiary(screen, "Vijay Payee", "9000000013", "900800700600");
        // The added beneficiary becomes the third row.
        waitUntil(() -> rows() == 3);
        assertTrue(allText(row(2)).contains("Vijay Payee"));

        String send = allText(ask(2, "1000", RETAILER_PIN).getWindow().getDecorView());
        assertTrue(send.contains("Vijay Payee") && send.contains("900800700600"));
        // Sending 1000 shows a confirmation with a charge of 10.00 and asks for the sender's OTP.
        assertTrue(await("Charge : 10.00").contains("Amount : 1000"));
        Dialog confirm = dialog();
        set(confirm, R.id.et_otp, StubServer.lastOtp(SENDER));
        press(confirm, R.id.btnSubmit);
        await("Transaction Successful");
        // After success, the sender limit drops from 25000.00 to 24000.00 and the retailer's first
        // balance from 5000.00 to 3990.00: the 1000 sent plus the 10.00 charge.
        assertEquals("24000.00", limit());
        assertEquals("3990.00|2500.00", SessionData.getBalance());

        // Deleting row 0 opens an OTP dialog that already holds the issued OTP; once it is
        // submitted, the list is back to two rows in the order shown.
        row(0).findViewById(R.id.recipient_delete).performClick();
        await("Delete Beneficiary OTP");
        Dialog otp = dialog();
        assertEquals(StubServer.lastOtp(SENDER), ((EditText) otp.findViewById(R.id.benOTP)).getText().toString());
        press(otp, R.id.bottomDialog_submit);
        waitUntil(() -> rows() == 2);
        assertTrue(allText(row(0)).contains("Sunita Receiver") && allText(row(1)).contains("Vijay Payee"));
    }

    @Test
    public void impsAndNeftFollowTheSendersFlags() {
        openSender();
        PrefsHelper prefs = new PrefsHelper(screen);
        // Each pair holds the IMPS and NEFT flags saved for the sender before a row is tapped.
        for (int[] f : new int[][]{{1, 1}, {0, 1}, {1, 0}}) {
            prefs.saveCustomer(3001, SENDER, "", "", "", f[0], f[1], 1);
            row(0).performClick();
            RadioButton imps = dialog().findViewById(R.id.radioIMPS);
            RadioButton neft = dialog().findViewById(R.id.radioNEFT);
            assertEquals(f[0] == 1, imps.isShown());
            assertEquals(f[1] == 1, neft.isShown());
            // NEFT starts checked exactly when IMPS is off.
            assertEquals(f[0] == 0, neft.isChecked());
            press(dialog(), R.id.bottomDialog_cancel);
        }
        prefs.saveCustomer(3001, SENDER, "", "", "", 0, 1, 1);
        ask(1, "500", RETAILER_PIN);
        // With only NEFT allowed, the confirmation shows NEFT as the mode.
        assertTrue(await("Charge : 10.00").contains("TrnMode : NEFT"));
        press(dialog(), R.id.btn_cancel);

        prefs.saveCustomer(3001, SENDER, "", "", "", 0, 0, 1);
        row(0).performClick();
        // With both flags off, tapping a row shows the not-available message.
        assertTrue(latestDialogText().contains("Temporary Services Not Available"));
    }

    @Test
    public void refusedSends() {
        openSender();
        Dialog send = ask(0, "", RETAILER_PIN);
        // An empty amount is refused first.
        assertTrue(latestDialogText().contains("Kindly Enter Amount"));
        set(send, R.id.send_amount, "30000");
        set(send, R.id.smsPin, "9999");
        press(send, R.id.bottomDialog_send);
        // A wrong SMS PIN is refused before any OTP is issued, so lastOtp is still null.
        assertTrue(latestDialogText().contains("Kindly Check SMS Pin"));
        assertNull(StubServer.lastOtp(SENDER));

        set(send, R.id.smsPin, RETAILER_PIN);
        press(send, R.id.bottomDialog_send);
        // With the right PIN, 30000 exceeds the sender's 25000.00 limit and is refused.
        await("Amount Exceeds Sender Limit of Rs 25000.00");
        set(send, R.id.send_amount, "100");
        press(send, R.id.bottomDialog_send);
        await("Charge : 10.00");
        Dialog confirm = dialog();
        set(confirm, R.id.et_otp, "000");
        // A wrong OTP fails and leaves both the limit and the balance as they were.
        press(confirm, R.id.btnSubmit);
        await("Invalid OTP");
        assertEquals("25000.00", limit());
        assertEquals("5000.00|2500.00", SessionData.getBalance());

        // Resending issues a new OTP, which then completes the transfer.
        press(confirm, R.id.txt_resendotp);
        await("OTP sent to " + SENDER);
        set(confirm, R.id.et_otp, StubServer.lastOtp(SENDER));
        press(confirm, R.id.btnSubmit);
        await("Transaction Successful");
    }

    @Test
    public void pullToRefreshCyclesTheListsAnimation() {
        openSender();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout_recycler_view);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener is read by
        // reflection and called as a pull would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            swipe.setRefreshing(true);
            pull.onRefresh();
            // Two idle seconds let the refresh end before the row's latest animation is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertFalse(swipe.isRefreshing());
            List<Animation> started = shadowOf(row(0)).getAnimations();
            seen.append(started.get(started.size() - 1).getClass().getSimpleName()).append(' ');
        }
        // Six pulls give these animations in order, with the sixth matching the first.
        assertEquals("AlphaAnimation TranslateAnimation TranslateAnimation ScaleAnimation TranslateAnimation "
                + "AlphaAnimation ", seen.toString());
    }
}
