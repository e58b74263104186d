/*
 * Sends a GML request through ServerRequest under the caller's method name and turns each reply
 * row into a MemberItem, reading keys by position from the column names given at construction.
 * Rows.of accepts either an array or a single object under STMSG. The reply handler calls the
 * callback with an empty list when the reply is null or SessionData's status code is not "0".
 */
package com.allmodulelib.tasks;

import android.content.Context;

import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ServerRequest;
import com.allmodulelib.beans.SessionData;
import com.allmodulelib.callbacks.MemberListCallback;
import com.allmodulelib.models.MemberItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the member's down-line list (GetMemberList). The column names are the reply's keys for firm
 * name, member name, mobile, commission, balance, member id, member code and money-transfer balance.
 */
public class MemberListTask {

    private final Context context;
    private final MemberListCallback callback;
    /**
     * Needs at least eight names in the order of the class comment; with fewer, the first parsed
     * row throws ArrayIndexOutOfBoundsException.
     */
    private final String[] columns;

    public MemberListTask(Context context, MemberListCallback callback, String... columns) {
        this.context = context;
        this.callback = callback;
        this.columns = columns;
    }

    public void request(String methodName) {
        ServerRequest.post(context, RequestBuilder.build("GML"), methodName, new ServerRequest.Listener() {
            @Override
            public void onReply(JSONObject reply) {
                ArrayList<MemberItem> members = new ArrayList<>();
                if (reply != null && SessionData.getStatusCode().equals("0")) {
                    for (JSONObject row : Rows.of(reply)) {
                        MemberItem item = new MemberItem();
                        // optString gives "" when a row lacks the key, so a misspelled column name
                        // produces blank fields rather than an error.
                        item.setFirmName(row.optString(columns[0]));
                        item.setMemberName(row.optString(columns[1]));
                        item.setMobileNo(row.optString(columns[2]));
                        item.setCommission(row.optString(columns[3]));
                        item.setBalance(row.optString(columns[4]));
                        item.setMemberId(row.optString(columns[5]));
                        item.setMemberCode(row.optString(columns[6]));
                        item.setDmrBalance(row.optString(columns[7]));
                        members.add(item);
                    }
                }
                callback.onMemberList(members);
            }
        });
    }
}
