/*
 * Robolectric tests of the self-bank screen, each run against a reset stub server and a session
 * logged in as the retailer. Every test opens the screen from a home tile and waits until both the
 * bank suggestions and the saved-bank list have adapters before touching it. The bank is chosen by
 * filtering the suggestions down to one and firing the item listener, so the screen gets a real
 * selection rather than typed text. The tests cover adding an account, the check on each field,
 * and which screen back returns to.
 */
package com.telsaza;

import static com.telsaza.TestSupport.click;
import static com.telsaza.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.model.BankDetail;
import com.telsaza.adapter.BankListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfBankMasterTest {

    /**
     * The order matters: values in the first test and messages in the second are matched to these
     * ids by index.
     */
    private static final int[] FIELDS = {R.id.branchName, R.id.AccountNo, R.id.AccountName, R.id.ifscCode};

    private HomePage home;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        home = TestSupport.login(TestSupport.RETAILER, TestSupport.RETAILER_PASSWORD);
    }

    /** Opens the screen from the home tile and waits for the bank list and the saved banks. */
    private SelfBankMaster openFromHome() {
        return loaded(TestSupport.open(SelfBankMaster.class, TestSupport.tapTile(home, "Self Bank")));
    }

    private static SelfBankMaster loaded(SelfBankMaster screen) {
        AutoCompleteTextView banks = screen.findViewById(R.id.bankList);
        RecyclerView saved = screen.findViewById(R.id.bankList_lv);
        // Both adapters are set only after the server replies, so reading them earlier would give
        // null.
        TestSupport.waitUntil(() -> banks.getAdapter() != null && saved.getAdapter() != null);
        return screen;
    }

    /** Types part of a bank's name and picks the first suggestion. */
    private static BankDetail pick(SelfBankMaster screen, String typed) {
        AutoCompleteTextView banks = screen.findViewById(R.id.bankList);
        banks.setText(typed);
        BankListAdapter adapter = (BankListAdapter) banks.getAdapter();
        // The filter runs on the looper; waiting for exactly one entry means the typed text must
        // match a single bank, as "harb" does among the five.
        TestSupport.waitUntil(() -> adapter.getCount() == 1);
        // Fires the selection for position 0, the only suggestion left, without showing the
        // dropdown; the item returned is read from the same adapter.
        banks.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return adapter.getItem(0);
    }

    private static String text(SelfBankMaster screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void addedAccountIsListedOnTheNextOpenAndInSettlement() {
        SelfBankMaster screen = openFromHome();
        // The stub server offers five banks when the screen opens.
        assertEquals(5, ((AutoCompleteTextView) screen.findViewById(R.id.bankList)).getAdapter().getCount());
        BankDetail bank = pick(screen, "harb");
        assertEquals("Harbour Trust Bank", bank.getBankName());
        assertEquals(5L, (long) bank.getBankId());
        assertEquals("Harbour Trust Bank", text(screen, R.id.bankList));

        String[] values = {"Dock Street", "998877665544", "Ravi Demo", "HTBK0000998"};
        for (int i = 0; i < FIELDS.length; i++) {
            type(screen, FIELDS[i], values[i]);
        }
        click(screen, R.id.btnSubmit);
        TestSupport.waitUntil(() -> "Bank Added Successfully".equals(TestSupport.alertMessage()));
        // A successful add clears the bank field as well as the four text fields.
        assertEquals("", text(screen, R.id.bankList));
        for (int id : FIELDS) {
            assertEquals("", text(screen, id));
        }
        // Refilling every field without picking a bank again shows that the add also dropped the
        // selection, not just the text; the "1" suffix keeps the values distinct from the saved
        // ones.
        for (int i = 0; i < FIELDS.length; i++) {
            type(screen, FIELDS[i], values[i] + "1");
        }
        click(screen, R.id.btnSubmit);
        assertEquals("Please Select Bank", TestSupport.alertMessage());

        // A fresh open reloads from the server: one account was already saved, and the new one
        // comes last at index 1.
        List<String> saved = TestSupport.rows((RecyclerView) openFromHome().findViewById(R.id.bankList_lv));
        assertEquals(2, saved.size());
        for (String value : values) {
            assertTrue(saved.get(1), saved.get(1).contains(value));
        }

        AEPSSettlement settlement = TestSupport.open(AEPSSettlement.class, TestSupport.tapTile(home, "AEPS Settlement"));
        Spinner spinner = settlement.findViewById(R.id.bankOption);
        // The settlement spinner has three entries, with the new bank in the last position; it
        // uses the beans BankDetail type, not the model one.
        TestSupport.waitUntil(() -> spinner.getCount() == 3);
        assertEquals("Harbour Trust Bank",
                ((com.allmodulelib.beans.BankDetail) spinner.getItemAtPosition(2)).getBankName());
    }

    @Test
    public void eachMissingFieldShowsItsMessageAndSendsNothing() {
        SelfBankMaster screen = openFromHome();
        ((AutoCompleteTextView) screen.findViewById(R.id.bankList)).setText("Harbour Trust Bank");
        click(screen, R.id.btnSubmit);
        assertEquals("Please Select Bank", TestSupport.alertMessage());

        pick(screen, "harb");
        String[] messages = {"Please Enter Branch Name", "Please Enter Account Number",
                "Please Enter Account Holder Name", "Please Enter IFSC Code"};
        // Each pass blanks only the field at index missing and fills the rest with "x1", so the
        // message shown must be that field's own message.
        for (int missing = 0; missing < FIELDS.length; missing++) {
            for (int i = 0; i < FIELDS.length; i++) {
                type(screen, FIELDS[i], i == missing ? "" : "x1");
            }
            click(screen, R.id.btnSubmit);
            assertEquals(messages[missing], TestSupport.alertMessage());
        }
        // None of the refused submits reached the server, so only the account saved beforehand is
        // listed.
        assertEquals(1, TestSupport.rows((RecyclerView) openFromHome().findViewById(R.id.bankList_lv)).size());
    }

    @Test
    public void backGoesWhereTheScreenWasOpenedFrom() {
        SelfBankMaster fromHome = openFromHome();
        fromHome.onBackPressed();
        // Opened from home, back starts HomePage.
        assertEquals(HomePage.class.getName(), TestSupport.nextScreen(fromHome));

        AEPSSettlement settlement = TestSupport.open(AEPSSettlement.class, TestSupport.tapTile(home, "AEPS Settlement"));
        click(settlement, R.id.tv_selfbank);
        Intent intent = TestSupport.nextStarted(settlement);
        // The same screen class, opened from the settlement link's intent, must go back to
        // AEPSSettlement, so the route back depends on how the screen was started.
        SelfBankMaster fromSettlement = loaded(TestSupport.open(SelfBankMaster.class, intent));
        fromSettlement.onBackPressed();
        assertEquals(AEPSSettlement.class.getName(), TestSupport.nextScreen(fromSettlement));
    }
}
