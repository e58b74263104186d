/*
 * Checks the AEPS settlement report screen as a logged-in retailer. The settle helper first posts
 * settlement requests straight to the server, as the settlement screen's confirm step does, so the
 * report has rows for today; openReport then taps the home tile. On opening, the report requests
 * today's settlements itself and either fills listTrnReport with a SettlementReportAdapter or
 * shows the not-found view. The filter icon reveals a form whose status and dates request again.
 */
package com.telsaza;

import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.ServerRequest;
import com.allmodulelib.beans.SessionData;
import com.stubserver.StubServer;
import com.telsaza.adapter.SettlementReportAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AepsSettlementReportTest {

    private HomePage home;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        home = TestSupport.login(TestSupport.RETAILER, TestSupport.RETAILER_PASSWORD);
    }

    /** Settles through the server as the settlement screen's confirm step does. */
    private void settle(int type, String amount, String bankId, String accountNo, String remarks) {
        // The reply arrives through a callback, so a one-element array holds it and waitUntil
        // polls until it is set; status code "0" is required.
        JSONObject[] reply = new JSONObject[1];
        // STYPE 1 with bank id 0 and no account gives the Wallet row with N/A bank in the next
        // test; STYPE 2 carries a bank id and an account number.
        ServerRequest.post(home, "<MRREQ><REQTYPE>ASCR</REQTYPE><MOBILENO>" + SessionData.getMobileNo()
                + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD><STYPE>" + type + "</STYPE><SAMOUNT>"
                + amount + "</SAMOUNT><BID>" + bankId + "</BID><ACNO>" + accountNo + "</ACNO><REMARKS>" + remarks
                + "</REMARKS></MRREQ>", "AEPSSettlementConfirmRequest", r -> reply[0] = r);
        waitUntil(() -> reply[0] != null);
        assertEquals("0", SessionData.getStatusCode());
    }

    private AEPSSettlementReport openReport() {
        return TestSupport.open(AEPSSettlementReport.class, TestSupport.tapTile(home, "Settlement Report"));
    }

    private static String rows(RecyclerView list) {
        // Joining with "--" and a newline keeps row boundaries visible in failure messages, while
        // checks can still span the lines of one row.
        return String.join("--\n", TestSupport.rows(list));
    }

    private static void pickDate(AEPSSettlementReport report, int view, int daysBack) {
        click(report, view);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // Steps back daysBack days from the picker's current day, converting between DatePicker's
        // zero-based month and LocalDate's one-based month. From month index 0, day 1, one day
        // back gives month index 11, day 31 of the year before.
        LocalDate day = LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()).minusDays(daysBack);
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's listener, so the chosen date reaches the form before
        // the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSettlementMadeTodayIsListedOnOpening() {
        settle(1, "300", "0", "", "Report check");
        AEPSSettlementReport report = openReport();
        RecyclerView list = report.findViewById(R.id.listTrnReport);
        // The adapter is set only once the reply to the opening request arrives, so the test waits
        // for it.
        waitUntil(() -> list.getAdapter() != null);

        assertTrue(list.getAdapter() instanceof SettlementReportAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        String row = rows(list);
        // Matches five consecutive lines, which checks the values and also the adapter's line
        // order.
        assertTrue(row, row.contains("Type: Wallet\nBank: N/A\nAccount No: N/A\nRemarks: Report check\nACD: 300.00"));
        assertTrue(row, row.contains("Status: Success"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.layout_aepssettelmentreport).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.trnnotfound).getVisibility());
    }

    @Test
    public void filterByStatusAndDatesAsksAgainAndListsTheMatchingRows() {
        settle(1, "300", "0", "", "To wallet");
        settle(2, "1000", "2", "123456789012", "To bank");
        AEPSSettlementReport report = openReport();
        RecyclerView list = report.findViewById(R.id.listTrnReport);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Keeps the first adapter so that the wait below can tell when the filtered reply has
        // installed a new one.
        RecyclerView.Adapter<?> today = list.getAdapter();

        click(report, R.id.imagefiltter);
        assertEquals(View.VISIBLE, report.findViewById(R.id.layout_aepssettelmentreport).getVisibility());
        // Chooses spinner position 2, yesterday as the from date and today as the to date; the
        // from date's text is expected to end with a space.
        report.statusSpinner.setSelection(2);
        pickDate(report, R.id.setTrnFromdate, 1);
        pickDate(report, R.id.setTrnTodate, 0);
        assertTrue(report.fromDateView.getText().toString().endsWith(" "));
        click(report, R.id.btn_trnreport);
        waitUntil(() -> list.getAdapter() != today);

        String rows = rows(list);
        assertEquals(rows, 2, list.getAdapter().getItemCount());
        assertTrue(rows, rows.contains("Trn Id: 600101") && rows.contains("Remarks: To wallet"));
        // The filtered list must hold two rows, include the wallet settlement made above, and
        // leave out the pending rows and the bank settlement.
        assertTrue(rows, !rows.contains("Pending") && !rows.contains("To bank"));
    }

    @Test
    public void lostServerClosesTheProgressWithTheError() {
        // The report sends its request as soon as it opens, so the server is stopped before
        // opening.
        StubServer.stop();
        try {
            AEPSSettlementReport report = openReport();
            assertEquals(report.getString(R.string.error_occured), TestSupport.awaitReply());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void noSettlementsShowsNotFoundAndBackReturnsHome() {
        AEPSSettlementReport report = openReport();
        View notFound = report.findViewById(R.id.trnnotfound);
        // With no settlement made in this test, the opening reply lists nothing: not-found shows,
        // the list hides and the filter form stays open.
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, report.findViewById(R.id.listTrnReport).getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.layout_aepssettelmentreport).getVisibility());

        report.onBackPressed();
        assertEquals(HomePage.class.getName(), TestSupport.nextScreen(report));
    }
}
