/*
 * Robolectric tests of the money-transfer sender flow: looking up a sender mobile, registering a
 * new sender with an OTP, a sender whose OTP is pending, a KYC sender captured through an RD
 * service, and the messages for empty input. setUp logs in, waits for the state table, opens the
 * screen from its home tile and picks the second gateway. It then resets a capture of System.out,
 * in which sent counts the request lines that StubServer prints. Dialogs are found as the latest
 * one shown, so the steps must run in the order the screen opens them. OTPs are read back with
 * StubServer.lastOtp.
 */
package com.telsaza;

import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.latestDialogText;
import static com.telsaza.TestSupport.nextStarted;
import static com.telsaza.TestSupport.type;
import static com.telsaza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.solritra.nppmoneytransfer.NPPMTSend;
import com.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NppSenderTest {

    /**
     * Everything printed to System.out during a test; tearDown restores the original stream saved
     * in out.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private NPPMTSend screen;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // Autoflush is on, so each printed line is already in log when sent reads it.
        System.setOut(new PrintStream(log, true));
        // The field is static, so a value left by an earlier test would carry over; it is cleared
        // before the screen picks a gateway.
        NPPMTSend.bankPartnerCode = "";
        HomePage home = TestSupport.login(TestSupport.RETAILER, TestSupport.RETAILER_PASSWORD);
        // The state spinner in the registration dialog reads this table, so the table must be
        // filled before the screen opens.
        waitUntil(() -> !new BasePage().getStateList(home, DatabaseHelper.STATE_TABLE).isEmpty());
        screen = TestSupport.open(NPPMTSend.class, TestSupport.tapTile(home, "Money Transfer"));
        Spinner gateways = screen.findViewById(R.id.Sp_Banklist);
        // The spinner has two entries once the gateway list has loaded. Index 1 is then selected,
        // which gives partner code GW2 and mode 2, as the first test asserts.
        waitUntil(() -> gateways.getCount() == 2);
        gateways.setSelection(1);
        idleMainLooper();
        // From here on, sent counts only the requests the test itself makes.
        log.reset();
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /** Requests of a type the stand-in server has logged since the screen opened. */
    private int sent(String type) {
        // Splits on the marker line and counts the gaps. Limit -1 keeps a trailing empty piece, so
        // splitting "request NCSL\nrequest NVC\n" on "request NVC" plus a line break gives two
        // pieces and a count of 1; without the limit it would give 0.
        return log.toString().split("request " + type + "\\R", -1).length - 1;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void lookUp(String mobile) {
        type(screen, R.id.senderMob, mobile);
        click(screen, R.id.btnSubmit);
    }

    private void awaitSender(String nameMobileLimit) {
        waitUntil(() -> screen.findViewById(R.id.senderDetailLayout).getVisibility() == View.VISIBLE);
        assertEquals(nameMobileLimit, text(R.id.sender_name) + " " + text(R.id.sender_mobile) + " " + text(R.id.sender_limit));
    }

    /** Presses OK on the not-registered error, which opens registration. */
    private Dialog awaitRegistration() {
        // String.valueOf keeps the wait from throwing while no dialog text exists yet.
        waitUntil(() -> String.valueOf(latestDialogText()).contains("Sender Not Registered"));
        ArrayList<View> ok = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the last view in the dialog's window whose text matches OK.
        ok.get(ok.size() - 1).performClick();
        return dialog();
    }

    @Test
    public void newSenderRegistersVerifiesOtpAndIsShownWithNoBeneficiaries() {
        assertEquals("GW2 2", NPPMTSend.bankPartnerCode + " " + NPPMTSend.bankMode);
        String mobile = "9111122222";
        lookUp(mobile);
        Dialog registration = awaitRegistration();
        // Registration opens with the looked-up mobile already filled and a state list of five
        // entries taken from the table.
        assertEquals(mobile, field(registration, R.id.SenderMob).getText().toString());
        Spinner states = registration.findViewById(R.id.senderState);
        assertEquals(5, states.getCount());
        assertEquals("West State", states.getSelectedItem().toString());
        field(registration, R.id.SenderFName).setText("Nita");
        field(registration, R.id.SenderLName).setText("New");
        registration.findViewById(R.id.bottomDialog_register).performClick();
        // Waits for the OTP dialog, recognised by its benOTP field, to become the latest dialog.
        waitUntil(() -> dialog().findViewById(R.id.benOTP) != null);

        Dialog otp = dialog();
        // The OTP that StubServer issued for this mobile.
        field(otp, R.id.benOTP).setText(StubServer.lastOtp(mobile));
        otp.findViewById(R.id.bottomDialog_submit).performClick();
        // A verified new sender is shown with a limit of 25000.00 and the no-beneficiaries notice.
        awaitSender("Nita New " + mobile + " 25000.00");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nofound).getVisibility());

        TestSupport.addBeneficiary(screen, "First Payee", "9000000014", "900800700601");
        RecyclerView list = screen.findViewById(R.id.recycler_view_recycler_view);
        // Both the adapter and its count are awaited, because the list gets its adapter only when
        // the beneficiaries load. Idling then lays out the row before it is read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.nofound).getVisibility());
        assertTrue(list.isShown());
        assertTrue(TestSupport.allText(list.findViewHolderForAdapterPosition(0).itemView).contains("First Payee"));
    }

    @Test
    public void knownSenderShowsDetailsAndBeneficiariesAndTheButtonItsStates() {
        type(screen, R.id.senderMob, "9000000001");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The button label reads Loading… while the lookup runs, Done on success, and Submit again
        // two seconds later.
        assertEquals("Loading\u2026", text(R.id.btnSubmit));
        awaitSender("Suresh Sender 9000000001 25000.00");
        assertEquals("Done", text(R.id.btnSubmit));
        idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Submit", text(R.id.btnSubmit));
        RecyclerView list = screen.findViewById(R.id.recycler_view_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void otpPendingSenderGetsTheOtpFieldWhichResendFillsAndAnEmptyOtpSendsNothing() {
        String mobile = "9000000003";
        EditText otp = screen.findViewById(R.id.senderOTP);
        lookUp(mobile);
        // For a pending sender the screen fills the OTP field itself and labels the button Failed.
        waitUntil(() -> !otp.getText().toString().isEmpty());
        assertTrue(latestDialogText().contains("Sender OTP Verification Pending"));
        assertEquals("Failed", text(R.id.btnSubmit));
        otp.setText("");
        // Resend fills the field again with the OTP now issued for this mobile.
        click(screen, R.id.resendOTPTxt);
        waitUntil(() -> !otp.getText().toString().isEmpty());
        String issued = StubServer.lastOtp(mobile);
        assertEquals(issued, otp.getText().toString());

        otp.setText("");
        // An empty OTP is refused with a dialog. The single NVC counted at the end shows that only
        // the filled attempt was sent.
        click(screen, R.id.btnSubmit);
        assertTrue(latestDialogText().contains("Kindly Provide OTP"));
        otp.setText(issued);
        click(screen, R.id.btnSubmit);
        awaitSender("Ravi Otp " + mobile + " 25000.00");
        assertEquals(1, sent("NVC"));
    }

    @Test
    public void kycSenderCapturesThroughTheRdServiceThenSubmitsAadhaarAndRegisters() {
        String mobile = "9000000004";
        lookUp(mobile);
        // A KYC sender gets a dialog with a KYC type spinner, and the button returns to Submit.
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.kyc_status) != null);
        assertEquals("Submit", text(R.id.btnSubmit));
        Dialog kyc = dialog();
        idleMainLooper();
        Spinner kycType = kyc.findViewById(R.id.kyc_status);
        View finger = kyc.findViewById(R.id.ll_capture_finger);
        // The fourth KYC type hides finger capture; the test selects the third before tapping it.
        kycType.setSelection(3);
        idleMainLooper();
        assertEquals(View.GONE, finger.getVisibility());
        kycType.setSelection(2);
        idleMainLooper();
        // Without a device type, the capture tap only shows a toast and starts nothing.
        finger.performClick();
        assertEquals("Please Select Device Type", getTextOfLatestToast());
        assertNull(nextStarted(screen));

        ((Spinner) kyc.findViewById(R.id.npp_serviceOption)).setSelection(1);
        idleMainLooper();
        // Choosing service option 1 selects the second RD service package. The capture tap then
        // starts a chooser that wraps the INFO intent for that package.
        String pkg = screen.getResources().getStringArray(R.array.RDservicePackage)[1];
        finger.performClick();
        Intent chooser = nextStarted(screen);
        Intent info = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("in.gov.uidai.rdservice.fp.INFO " + pkg, info.getAction() + " " + info.getPackage());
        // Device info whose additional_info holds a Param makes the screen start the CAPTURE
        // intent, with that Param copied into the CustOpts of PID_OPTIONS.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo><additional_info><Param/></additional_info></DeviceInfo>"));
        Intent capture = nextStarted(screen);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE " + pkg, capture.getAction() + " " + capture.getPackage());
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("<CustOpts><Param/></CustOpts>"));

        // A failing result is followed by a successful one. The failure's errInfo is the toast
        // left showing, so the success shows no toast of its own.
        for (String code : new String[]{"720", "0"}) {
            shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA",
                    "<PidData><Resp errCode=\"" + code + "\" errInfo=\"Info " + code + "\"/></PidData>"));
        }
        assertEquals("Info 720", getTextOfLatestToast());
        // Submit without an Aadhaar number only shows a toast. With a 12-digit number it sends one
        // NCEKYC, closes the KYC dialog and opens registration with the mobile filled in.
        kyc.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please Enter Valid Adhar No.", getTextOfLatestToast());
        field(kyc, R.id.edt_aadhaarcard_no).setText("123412341234");
        kyc.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> dialog().findViewById(R.id.SenderMob) != null && dialog().isShowing());
        assertEquals(1, sent("NCEKYC"));
        assertFalse(kyc.isShowing());
        assertEquals(mobile, field(dialog(), R.id.SenderMob).getText().toString());
    }

    @Test
    public void emptySenderMobileAndEmptyRegistrationFieldsShowTheirMessagesAndSendNothing() {
        // An empty sender mobile is refused before any lookup.
        click(screen, R.id.btnSubmit);
        assertTrue(latestDialogText().contains("Kindly Provide Sender Mobile No."));
        lookUp("9111133333");
        Dialog registration = awaitRegistration();
        // The lookup of an unknown mobile is the only NCSL request.
        assertEquals(1, sent("NCSL"));
        // Each field is paired with the wording its message should contain; the mobile is
        // shortened to 5 digits rather than emptied.
        Object[][] cases = {{R.id.SenderMob, "10 Digit Sender Mobile"}, {R.id.SenderFName, "Sender Name"},
                {R.id.SenderAddr1, "Sender Address"}, {R.id.SenderCity, "Sender City"}};
        field(registration, R.id.SenderLName).setText("New");
        for (Object[] c : cases) {
            // Set again on each pass because one case blanks the first name.
            field(registration, R.id.SenderFName).setText("Nita");
            EditText input = field(registration, (Integer) c[0]);
            String before = input.getText().toString();
            input.setText(c[0].equals(R.id.SenderMob) ? "91111" : "");
            registration.findViewById(R.id.bottomDialog_register).performClick();
            assertTrue(latestDialogText().contains("Kindly Provide " + c[1]));
            // Restored so that the next pass fails only on its own field.
            input.setText(before);
        }
        registration.findViewById(R.id.bottomDialog_register).performClick();
        waitUntil(() -> dialog().findViewById(R.id.benOTP) != null);
        // After the four refusals, the filled form registers with exactly one NCENR, so none of
        // the refused presses sent one.
        assertEquals(1, sent("NCENR"));
    }
}
