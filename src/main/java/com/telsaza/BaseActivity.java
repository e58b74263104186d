package com.telsaza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.BasePage;
import com.allmodulelib.Globals;
import com.allmodulelib.MenuHelper;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ServerRequest;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.asynctask.BalanceTask;
import com.allmodulelib.beans.GridItem;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.beans.StateBean;
import com.allmodulelib.callbacks.ResponseCallback;
import com.allmodulelib.interfaces.StringCallback;
import com.allmodulelib.tasks.Rows;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the member screens: the session-wide values, the home page's drawer and first load,
 * recharge status, sign out and the Volley error messages. Some screens also create it with new
 * as a plain helper, so the members they call need no attached context.
 */
public class BaseActivity extends AppCompatActivity {

    public static String authCode = "";
    public static String authKey = "";
    public static String websiteUrl = "https://www.rechargeservice.example/";
    public static String newsText = "";
    public static boolean isFromLogin = false;
    public static boolean isAppStarted = false;
    public static boolean firstServiceLoad = true;
    public static boolean firstMemberLoad = true;

    protected DrawerLayout drawerLayout;

    public File getAppDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public ArrayList<StateBean> getStateList(Context context, String table) {
        return new BasePage().getStateList(context, table);
    }

    /** The drawer of the home layout: the same screens as the grid, then sign out. */
    public void initNavigationDrawer(final Activity activity) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        ListView navList = activity.findViewById(R.id.nav_list);
        if (Globals.menuItems == null) {
            MenuHelper.createMenuList();
            MenuHelper.fillMenuItems();
        }
        ArrayList<String> titles = new ArrayList<String>();
        for (GridItem item : Globals.menuItems) {
            titles.add(item.getTitle());
        }
        titles.add(activity.getString(R.string.signout));
        navList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                if (position < Globals.menuItems.size()) {
                    GridItem item = Globals.menuItems.get(position);
                    activity.startActivity(new Intent(activity, item.getTarget()).putExtras(item.getExtras()));
                } else {
                    signOut(activity);
                }
            }
        });
    }

    /** Loads what the home page and the other screens need that nothing else loads: the state list. */
    public void prepareHomeData(final Context context) {
        final DatabaseHelper db = new DatabaseHelper(context);
        if (!getStateList(context, DatabaseHelper.STATE_TABLE).isEmpty()) {
            return;
        }
        ServerRequest.post(context, RequestBuilder.build("GSTL"), "GetStateList", new ServerRequest.Listener() {
            @Override
            public void onReply(JSONObject reply) {
                if (reply == null || !SessionData.getStatusCode().equals("0")) {
                    return;
                }
                ArrayList<StateBean> states = new ArrayList<StateBean>();
                for (JSONObject row : Rows.of(reply)) {
                    StateBean state = new StateBean();
                    state.setStateId(row.optInt("STATEID"));
                    state.setStateName(row.optString("STATENAME"));
                    states.add(state);
                }
                db.insertStates(states);
            }
        });
    }

    /** Builds the home tiles afresh. */
    public void loadHomeItems(Context context, int columnCount) {
        MenuHelper.createMenuList();
        MenuHelper.fillMenuItems();
    }

    /** Reloads the balance of the session and tells the home page. */
    public void initSession(final Context context) {
        new BalanceTask(context, new StringCallback() {
            @Override
            public void onResult(String result) {
                BasePage.refreshBalance(context);
            }
        }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", false).sendRequest("GetBalance");
    }

    public void signOut(Activity activity) {
        SessionData.clear();
        Globals.menuItems = null;
        firstServiceLoad = true;
        firstMemberLoad = true;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks for the transaction number, asks the server for its status and hands the reply to the
     * screen when it is a ResponseCallback, else shows the message.
     */
    public void openRechargeStatus(final Activity activity) {
        final EditText trnNo = new EditText(activity);
        trnNo.setHint(R.string.trnno);
        trnNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rechargestatus)
                .setView(trnNo)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = trnNo.getText().toString().trim();
                        if (number.isEmpty()) {
                            BasePage.showToastMessage(activity, activity.getString(R.string.trnno), R.drawable.error);
                            return;
                        }
                        BasePage.showProgressDialog(activity);
                        ServerRequest.post(activity, RequestBuilder.buildStatusRequest(number), "GetTransactionStatus", new ServerRequest.Listener() {
                            @Override
                            public void onReply(JSONObject reply) {
                                BasePage.closeProgressDialog();
                                if (activity instanceof ResponseCallback) {
                                    ((ResponseCallback) activity).onResponse();
                                } else {
                                    BasePage.showMessage(activity, SessionData.getStatusMessage(),
                                            SessionData.getStatusCode().equals("0") ? R.drawable.success : R.drawable.error);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    public String getVolleyErrorMessage(Context context, String tag, VolleyError error) {
        return BasePage.volleyErrorMessage(context, tag, error);
    }
}
