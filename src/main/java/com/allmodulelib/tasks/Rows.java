package com.allmodulelib.tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The rows of a reply's STMSG, which is an array for several rows and an object for one. */
public final class Rows {

    private Rows() {
    }

    public static List<JSONObject> of(JSONObject reply) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = reply.optJSONArray("STMSG");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.optJSONObject(i);
                if (row != null) {
                    rows.add(row);
                }
            }
        } else {
            JSONObject row = reply.optJSONObject("STMSG");
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }
}
