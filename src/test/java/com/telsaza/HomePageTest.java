/*
 * Robolectric tests of the home screen after a login: title and balance, tile and drawer
 * navigation, the level-dependent first load and menu, the news ticker, back-press and exit
 * handling, recharge status and sign-out. Every test logs in through TestSupport.login and checks
 * the screen through its views, its menu and the dialogs it shows. A listener added in setUp to
 * the app's Volley request queue records each queued request's REQTYPE into asked. It also counts
 * the requests still open, so settle can wait for the background fetches to finish before a test
 * checks what was asked or stored.
 */
package com.telsaza;

import static com.telsaza.TestSupport.RETAILER;
import static com.telsaza.TestSupport.RETAILER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.beans.SessionData;
import com.android.volley.RequestQueue;
import com.solritra.nppmoneytransfer.NPPMTSend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * REQTYPE of every request queued since setUp, in queue order; the tests only check whether a
     * type is present.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * Requests queued but not yet finished; zero means nothing is in flight.
     */
    private final AtomicInteger open = new AtomicInteger();

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // Added before any login, so the requests HomePage fires while it starts are already seen.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
                try {
                    // getBody can throw a checked exception, which the listener lambda cannot
                    // declare, so any failure is rethrown below as AssertionError and fails the
                    // test instead of being lost.
                    String body = new String(request.getBody());
                    // Takes the text between the opening tag and the next '<'; the tag is 9
                    // characters long, so a body holding <REQTYPE>GSL</REQTYPE> yields GSL.
                    asked.add(body.substring(body.indexOf("<REQTYPE>") + 9).split("<")[0]);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                // Paired with the increment above, so open returns to zero only after every queued
                // request has finished.
                open.decrementAndGet();
            }
        });
    }

    /**
     * Blocks until no request is open, so checks on asked or on database rows see the completed
     * first load.
     */
    private void settle() {
        TestSupport.waitUntil(() -> open.get() == 0);
    }

    /**
     * Row count of a table in the app's database, read through a new DatabaseHelper.
     */
    private static int rows(String table) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllRows(table).getCount();
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none; the loop condition stops it at the first hit.
     */
    private static EditText editText(View view) {
        EditText found = view instanceof EditText ? (EditText) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = editText(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * A new RoboMenu is filled on each call, so findItem reflects what onCreateOptionsMenu adds
     * for the session that is logged in at that moment.
     */
    private static Menu menu(HomePage home) {
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String subtitle(HomePage home) {
        // String.valueOf turns a missing subtitle into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void homeShowsFirmAndBalanceAndEachTileOpensItsScreen() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);
        assertEquals("Demo Retail Store", String.valueOf(home.getSupportActionBar().getTitle()));
        assertEquals("Bal: 5000.00|2500.00", subtitle(home));

        GridView grid = home.findViewById(R.id.gridView1);
        // Expected targets in grid order; the next assertion also ties the tile count to the
        // length of this array.
        Class<?>[] screens = {AEPSSettlement.class, AepsReport.class, AEPSSettlementReport.class,
                SelfBankMaster.class, NPPMTSend.class};
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Builds the tile view for position i and clicks it, as a tap on the grid would.
            grid.getAdapter().getView(i, null, grid).performClick();
            Intent intent = TestSupport.nextStarted(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the second tile, the AEPS report, carries both the sertype and pagenm extras.
            assertEquals(i == 1, intent.getStringExtra("sertype") != null && intent.getStringExtra("pagenm") != null);
            // Only the fourth tile passes a pagetype extra.
            assertEquals(i == 3, intent.getStringExtra("pagetype") != null);
        }
    }

    @Test
    public void levelDecidesWhatTheFirstLoadFetchesAndWhichMenuShows() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);
        settle();
        // A retailer login fetches GSL and GB, and the first load fills the service table with 4
        // rows and the state table with 5.
        assertTrue(asked.contains("GSL") && asked.contains("GB"));
        assertEquals(4, rows(DatabaseHelper.TABLE_SERVICE));
        assertEquals(5, rows(DatabaseHelper.STATE_TABLE));
        assertNotNull(menu(home).findItem(R.id.action_recharge_status));

        // Ends the retailer session so the distributor login starts from a fresh state; asked is
        // emptied so the later checks see only the second login's requests.
        home.finish();
        TestSupport.freshStart();
        asked.clear();
        HomePage dist = TestSupport.login("9876500000", "dist123");
        settle();
        // At the distributor's level the first load asks for GML and not GSL, and the menu drops
        // recharge status but keeps sign-out.
        assertTrue(asked.contains("GML") && !asked.contains("GSL"));
        assertNull(menu(dist).findItem(R.id.action_recharge_status));
        assertNotNull(menu(dist).findItem(R.id.action_signout));
    }

    @Test
    public void balanceBroadcastUpdatesTheSubtitle() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);
        settle();
        // Changes the stored balance, then asks the page to refresh; idling the main looper
        // delivers the queued update before the subtitle is read.
        SessionData.setBalance("4200.00|100.00");
        BasePage.refreshBalance(home);
        ShadowLooper.idleMainLooper();
        assertEquals("Bal: 4200.00|100.00", subtitle(home));
    }

    @Test
    public void newsFooterOpensTheTickerAndBackReturnsHome() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);
        TextView footer = home.findViewById(R.id.home_foter);
        assertEquals(SessionData.getNews(), footer.getText().toString());
        // Waits for the first load so that the request made by the click is not mixed with it.
        settle();
        footer.performClick();
        // A one-element array lets the lambda hand back the intent it found. The ticker opens only
        // after the GNL reply arrives, hence the wait.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(home)) != null);
        assertTrue(asked.contains("GNL"));
        NewsTickerActivity ticker = TestSupport.open(NewsTickerActivity.class, next[0]);
        assertTrue(((TextView) ticker.findViewById(R.id.news_text)).getText().toString().startsWith("Welcome"));
        // Back on the ticker leads to HomePage as the next screen.
        ticker.onBackPressed();
        assertEquals(HomePage.class.getName(), TestSupport.nextScreen(ticker));
    }

    @Test
    public void drawerAndBackAndExitSignOut() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);
        settle();
        ListView nav = home.findViewById(R.id.nav_list);
        // Six drawer entries with sign-out last; position 1 opens the AEPS report.
        assertEquals(6, nav.getAdapter().getCount());
        assertEquals(home.getString(R.string.signout), nav.getAdapter().getItem(5));
        nav.performItemClick(null, 1, 1);
        assertEquals(AepsReport.class.getName(), TestSupport.nextScreen(home));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, so the following back press must close the drawer rather than
        // show the exit prompt.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // Idles the looper in 50 ms steps, one second in all, so the close animation can run to
        // its end before isDrawerOpen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // what each drawn frame does; the sandbox draws none
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // No dialog means the first back press only closed the drawer.
        assertNull(TestSupport.latestDialogText());

        // With the drawer shut, back asks before exiting; confirming opens LoginActivity and
        // empties the stored mobile number.
        home.onBackPressed();
        assertEquals("Do you want to exit?", TestSupport.latestDialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(home));
        assertEquals("", SessionData.getMobileNo());
    }

    @Test
    public void rechargeStatusAsksTheServerAndSignOutLeaves() {
        HomePage home = TestSupport.login(RETAILER, RETAILER_PASSWORD);
        settle();
        shadowOf(home).clickMenuItem(R.id.action_recharge_status);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input of the recharge-status dialog is found by searching its window rather than by
        // id.
        editText(ask.getWindow().getDecorView()).setText("500101");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf keeps the wait from throwing while no dialog text exists; the server's
        // reply is awaited as a dialog that starts with the queried id.
        TestSupport.waitUntil(() -> String.valueOf(TestSupport.latestDialogText()).startsWith("Transaction 500101"));

        // Sign-out from the menu opens LoginActivity and clears the firm name.
        shadowOf(home).clickMenuItem(R.id.action_signout);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(home));
        assertEquals("", SessionData.getFirmName());
    }

    @Test
    public void levelThatIsNotANumberShowsTheToast() {
        TestSupport.login(RETAILER, RETAILER_PASSWORD);
        // Spoils the level after a good login; a newly built HomePage then shows the
        // numberformaterror toast while setup() still returns normally.
        SessionData.setMemberLevel("five");
        Robolectric.buildActivity(HomePage.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.numberformaterror),
                ShadowToast.getTextOfLatestToast());
    }
}
