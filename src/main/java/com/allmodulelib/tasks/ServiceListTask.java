/*
 * Posts a GSL request under the caller's method name, maps each reply row to a ServiceItem using
 * the six column names in constructor order, saves a successful list through DatabaseHelper and
 * then calls the callback. A null reply or a status code other than "0" skips both parsing and
 * saving and yields an empty list. With showDialog set, a progress dialog stays up from before the
 * post until the list is built and stored.
 */
package com.allmodulelib.tasks;

import android.content.Context;

import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ServerRequest;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.callbacks.ServiceListCallback;
import com.allmodulelib.models.ServiceItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the service list (GetServiceList), stores it in the service table and hands it on. The
 * column names are the reply's keys for id, name, SMS code, type, mode and operator id.
 */
public class ServiceListTask {

    private final Context context;
    private final ServiceListCallback callback;
    private final String[] columns;
    private final boolean showDialog;

    public ServiceListTask(Context context, ServiceListCallback callback, String idColumn, String nameColumn,
                           String smsCodeColumn, String typeColumn, String modeColumn, String operatorColumn,
                           boolean showDialog) {
        this.context = context;
        this.callback = callback;
        // Fixes the column order read by index below: id, name, SMS code, type, mode, operator id.
        this.columns = new String[]{idColumn, nameColumn, smsCodeColumn, typeColumn, modeColumn, operatorColumn};
        this.showDialog = showDialog;
    }

    public void request(String methodName) {
        if (showDialog) {
            BasePage.showProgressDialog(context);
        }
        ServerRequest.post(context, RequestBuilder.build("GSL"), methodName, new ServerRequest.Listener() {
            @Override
            public void onReply(JSONObject reply) {
                ArrayList<ServiceItem> services = new ArrayList<>();
                if (reply != null && SessionData.getStatusCode().equals("0")) {
                    for (JSONObject row : Rows.of(reply)) {
                        ServiceItem item = new ServiceItem();
                        item.setServiceId(row.optString(columns[0]));
                        item.setServiceName(row.optString(columns[1]));
                        item.setSmsCode(row.optString(columns[2]));
                        item.setServiceType(row.optString(columns[3]));
                        item.setServiceMode(row.optString(columns[4]));
                        item.setOperatorId(row.optString(columns[5]));
                        services.add(item);
                    }
                    // Runs only on success, and also when a successful reply had no rows, in which
                    // case it gets an empty list.
                    new DatabaseHelper(context).insertServices(services);
                }
                // The dialog is closed before the callback, so whatever the callback shows is not
                // covered by it.
                if (showDialog) {
                    BasePage.closeProgressDialog();
                }
                callback.onServiceList(services);
            }
        });
    }
}
