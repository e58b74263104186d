package com.telsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.AppConstants;
import com.allmodulelib.Globals;
import com.allmodulelib.beans.SessionData;
import com.solritra.nppmoneytransfer.NPPAddRecipient;
import com.solritra.nppmoneytransfer.NPPMTSend;
import com.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the job tests share: the stand-in server, a clean session, waiting for replies, and logging in. */
final class TestSupport {

    static final String RETAILER = "9876543210", RETAILER_PASSWORD = "pass123", RETAILER_PIN = "1234";

    private TestSupport() {
    }

    static void freshStart() {
        StubServer.start();
        StubServer.reset();
        SessionData.clear();
        Globals.menuItems = null;
        Globals.memberLevel = 0;
        Globals.retailerLevel = 0;
        BaseActivity.firstServiceLoad = true;
        BaseActivity.firstMemberLoad = true;
        ShadowDialog.reset();
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on it), for at most 20 seconds
     * of real time (the sandbox's own clock and Thread.sleep are simulated).
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = Instant.now().toEpochMilli() + 20000;
        boolean met = condition.getAsBoolean();
        while (!met && Instant.now().toEpochMilli() < end) {
            ShadowLooper.idleMainLooper();
            try {
                TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            met = condition.getAsBoolean();
        }
        assertTrue("timed out waiting", met);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the newest android.app.AlertDialog other than the progress dialog, or null when none shows. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a message dialog and returns its text. */
    static String awaitAlert() {
        waitUntil(() -> alertMessage() != null);
        return alertMessage();
    }

    /** The text of the newest dialog of any kind (androidx dialogs and the stand-in dialogs too). */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            return message.getText().toString();
        }
        return allText(dialog.getWindow().getDecorView());
    }

    static String allText(android.view.View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof Button)) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(allText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The next screen the activity started, passing over the system's permission requests. */
    static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The class name of the next screen the activity started, or null. */
    static String nextScreen(Activity activity) {
        Intent intent = nextStarted(activity);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Taps the home tile with the given title and returns the intent it starts. */
    static Intent tapTile(HomePage home, String title) {
        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (allText(tile).contains(title)) {
                tile.performClick();
                return nextStarted(home);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The text of each row a RecyclerView's adapter binds. */
    static List<String> rows(RecyclerView recycler) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(allText(holder.itemView));
        }
        return rows;
    }

    /** Whether the progress dialog shows: each screen opens it just before it sends a request. */
    static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the request's progress dialog has closed and returns the newest dialog's text. */
    static String awaitReply() {
        waitUntil(() -> !progressShown());
        return latestDialogText();
    }

    /** Logs in through the login screen and returns the home page it opens. */
    static HomePage login(String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, userId);
        type(login, R.id.password, password);
        click(login, R.id.btn);
        Intent[] home = new Intent[1];
        waitUntil(() -> (home[0] = nextStarted(login)) != null);
        return Robolectric.buildActivity(HomePage.class, home[0]).setup().get();
    }

    /** Starts the screen an intent names, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Adds a beneficiary through the money transfer menu and its add screen, and hands the result back. */
    static void addBeneficiary(NPPMTSend screen, String name, String mobile, String account) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_add_beneficiary).isVisible());
        screen.onOptionsItemSelected(menu.findItem(R.id.action_add_beneficiary));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AppConstants.ADD_RECIPIENT_REQUEST, started.requestCode);
        NPPAddRecipient add = open(NPPAddRecipient.class, started.intent);
        type(add, R.id.recipient_name, name);
        type(add, R.id.recipient_mobile, mobile);
        type(add, R.id.recipient_bank, "City Cooperative Bank");
        type(add, R.id.recipient_ifsc, "CCBK0000303");
        type(add, R.id.recipient_acno, account);
        click(add, R.id.btn_add_recipient);
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
    }
}
