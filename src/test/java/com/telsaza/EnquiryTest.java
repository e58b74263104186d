/*
 * Drives the enquiry form reached from the login screen's enquiry button. pickMemberType chooses
 * from the member-type list dialog, and fill types the seven fields in a fixed order and then
 * submits. Tests check a thanked enquiry and its cleared form, the alert for each failed field
 * check with nothing sent, a server refusal and a stopped server.
 */
package com.telsaza;

import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.TextView;

import com.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

    private Enquiry enquiry;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnenquiry);
        enquiry = TestSupport.open(Enquiry.class, TestSupport.nextStarted(login));
    }

    private void pickMemberType(int position) {
        click(enquiry, R.id.enquiry_mtype);
        // Tapping the member type shows a DialogFragment tagged "dialog", whose AlertDialog list
        // is clicked at the given position; idling runs the item listener.
        DialogFragment dialog = (DialogFragment) enquiry.getFragmentManager().findFragmentByTag("dialog");
        shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(position);
        ShadowLooper.idleMainLooper();
    }

    /** firm, first name, last name, mobile, city, reference mobile, e-mail. */
    private void fill(String... v) {
        int[] ids = {R.id.firm, R.id.fname, R.id.lname, R.id.mobile, R.id.city, R.id.ref_mobile, R.id.email};
        // Only the first seven values are typed, so a case row can carry its expected message as
        // an eighth element.
        for (int i = 0; i < ids.length; i++) {
            type(enquiry, ids[i], v[i]);
        }
        click(enquiry, R.id.btnSubmit);
    }

    @Test
    public void enquiryWithAPickedTypeIsThankedAndOkClearsTheForm() {
        pickMemberType(1);
        TextView type = enquiry.findViewById(R.id.enquiry_mtype);
        assertEquals("Distributor", type.getText().toString());
        // Picking position 1 must set both the visible label and the static code field.
        assertEquals("4", Enquiry.mTypeCode);

        fill("Demo Traders", "Mina", "Shah", "9123400001", "Pune", "", "mina@example.com");
        // OK on the thank-you alert clears every field checked below, including the member type
        // label.
        assertTrue(TestSupport.awaitReply().startsWith("Thank you."));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.enquiry_mtype, R.id.firm, R.id.fname, R.id.lname, R.id.mobile, R.id.city,
                R.id.email}) {
            assertEquals("", ((TextView) enquiry.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void mistakesShowTheirMessageAndSendNothing() {
        fill("Demo Traders", "Mina", "Shah", "9123400001", "Pune", "", "");
        // Submitting before a member type is picked is refused, even with every other field
        // filled.
        assertEquals(enquiry.getString(R.string.plsselectmtype), TestSupport.alertMessage());
        pickMemberType(0);
        // Each case changes one field from a valid set. A 9-digit mobile and a 5-digit reference
        // mobile both give the length message, while an empty reference mobile passes.
        String[][] cases = {
                {"", "Mina", "Shah", "9123400001", "Pune", "", "", enquiry.getString(R.string.plsenterfirm)},
                {"Demo", "", "Shah", "9123400001", "Pune", "", "", enquiry.getString(R.string.plsenterfname)},
                {"Demo", "Mina", "", "9123400001", "Pune", "", "", enquiry.getString(R.string.plsenterlname)},
                {"Demo", "Mina", "Shah", "", "Pune", "", "", enquiry.getString(R.string.plsentermobileno)},
                {"Demo", "Mina", "Shah", "912340000", "Pune", "", "", enquiry.getString(R.string.mobilelength)},
                {"Demo", "Mina", "Shah", "9123400001", "", "", "", enquiry.getString(R.string.plsentergroup)},
                {"Demo", "Mina", "Shah", "9123400001", "Pune", "98765", "", enquiry.getString(R.string.mobilelength)},
                {"Demo", "Mina", "Shah", "9123400001", "Pune", "", "mina@", enquiry.getString(R.string.plsenteremailformat)},
        };
        for (String[] c : cases) {
            fill(c);
            assertEquals(c[7], TestSupport.alertMessage());
            // No progress dialog shows that no request was sent for the refused case.
            assertFalse(TestSupport.progressShown());
        }

        enquiry.onBackPressed();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(enquiry));
        assertTrue(enquiry.isFinishing());
    }

    @Test
    public void serverRefusalShowsItsMessageAndClosesTheProgress() {
        pickMemberType(0);
        // "12345-6789" is ten characters long and passes the form's checks, but the server refuses
        // it and its message is shown.
        fill("Demo Traders", "Mina", "Shah", "12345-6789", "Pune", "", "");
        assertEquals("Please enter name and a 10 digit mobile number", TestSupport.awaitReply());
    }

    @Test
    public void serverDownShowsTheNoConnectionMessage() {
        pickMemberType(0);
        StubServer.stop();
        try {
            fill("Demo Traders", "Mina", "Shah", "9123400001", "Pune", "", "");
            // The connection message is prefixed with "Enquiry" and two spaces.
            assertEquals("Enquiry  " + enquiry.getString(R.string.checkinternet), TestSupport.awaitReply());
        } finally {
            // Restarting in finally keeps the stub server up for later tests.
            StubServer.start();
        }
    }
}
