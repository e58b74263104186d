/*
 * Drives the AEPS transaction report against the stub server as a logged-in retailer. Each test
 * opens the filter form from the home tile and submits it, then checks the list screen the reply
 * starts or the message shown instead. The report helper is the shared path from form to list, and
 * rows reads the list's text back for matching. Other tests cover a stopped server and the list's
 * back and sign-out paths.
 */
package com.telsaza;

import static com.telsaza.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.beans.SessionData;
import com.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AepsReportTest {

    private HomePage home;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        home = TestSupport.login(TestSupport.RETAILER, TestSupport.RETAILER_PASSWORD);
    }

    private AepsReport openForm() {
        return TestSupport.open(AepsReport.class, TestSupport.tapTile(home, "AEPS Report"));
    }

    /** Taps the report button and opens the list screen the reply starts. */
    private AepsReportList report(AepsReport form) {
        click(form, R.id.btn_trnreport);
        // A one-element array carries the found intent out of the lambda, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(form)) != null);
        assertEquals(AepsReportList.class.getName(), next[0].getComponent().getClassName());
        return TestSupport.open(AepsReportList.class, next[0]);
    }

    private static List<String> rows(AepsReportList list) {
        return TestSupport.rows((RecyclerView) list.findViewById(R.id.aepsrecyclerview));
    }

    @Test
    public void todaysTransactionsReachTheListWithTheirFields() {
        AepsReportList list = report(openForm());

        assertEquals("AEPS Report", String.valueOf(list.getSupportActionBar().getTitle()));
        List<String> rows = rows(list);
        assertEquals(3, rows.size());
        String first = rows.get(0);
        // Each of these values must appear somewhere in the first row; the failure message names
        // the missing value and shows the row.
        for (String field : new String[]{"500101", "9000000101", "412345678901", "First Union Bank",
                "Cash Withdrawal", "XXXXXXXX4321", "Balance 8450.00", "1500.00", "0.30", "4.50", "Accepted"}) {
            assertTrue(field + " in " + first, first.contains(field));
        }
        assertTrue(rows.get(1).contains("500102") && rows.get(1).contains("Rejected"));
    }

    @Test
    public void eachStatusListsOnlyItsRows() {
        // Pairs each status label with the one transaction id expected under it. A fresh form for
        // each case keeps the previous selection from carrying over.
        String[][] cases = {{"Accepted", "500101"}, {"Rejected", "500102"}, {"Pending", "500103"}};
        for (String[] c : cases) {
            AepsReport form = openForm();
            Spinner status = form.findViewById(R.id.trn_status);
            // Selects the entry whose text equals the status, so the test does not depend on the
            // spinner's order.
            for (int i = 0; i < status.getCount(); i++) {
                if (status.getItemAtPosition(i).equals(c[0])) {
                    status.setSelection(i);
                }
            }
            List<String> rows = rows(report(form));
            // The status is the failure message; the single row must carry its id and the matching
            // Status line.
            assertEquals(c[0], 1, rows.size());
            assertTrue(rows.get(0), rows.get(0).contains(c[1]) && rows.get(0).contains("Status: " + c[0]));
        }
    }

    @Test
    public void datesWithoutRowsShowTheMessageAndStayOnTheForm() {
        AepsReport form = openForm();
        // Sets both the from date and the to date to one fixed past day, for which the reply is
        // expected to have no records; DatePicker months start at 0. Idling the main looper runs
        // the button's listener before the next picker opens.
        for (int id : new int[]{R.id.setTrnFromdate, R.id.setTrnTodate}) {
            click(form, id);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2001, 0, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        click(form, R.id.btn_trnreport);
        assertEquals("No Record Found", TestSupport.awaitAlert());
        // A no-records reply must neither start the list screen nor close the form.
        assertNull(TestSupport.nextStarted(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void lostServerClosesTheProgressWithTheError() {
        AepsReport form = openForm();
        // Stopping the stub server makes the request fail; finally restarts it so later tests
        // still have a server.
        StubServer.stop();
        try {
            click(form, R.id.btn_trnreport);
            assertEquals(form.getString(R.string.error_occured), TestSupport.awaitReply());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void backAndMenuOfTheList() {
        AepsReportList list = report(openForm());
        list.onBackPressed();
        Intent back = TestSupport.nextStarted(list);
        assertEquals(AepsReport.class.getName(), back.getComponent().getClassName());
        // Back from the list starts the form again with the extras it needs, and the next lines
        // reopen the form from that same intent.
        assertEquals("1", back.getStringExtra("sertype"));
        assertEquals("AEPS Report", back.getStringExtra("pagenm"));

        list = report(TestSupport.open(AepsReport.class, back));
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.action_signout));
        // Signing out must open the login screen and leave the stored mobile number empty.
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(list));
        assertEquals("", SessionData.getMobileNo());
    }
}
