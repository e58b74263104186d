/*
 * Creates and opens the local SQLite database telsaza.db, version 1, with six tables whose
 * statements sit in one array used both at creation and by createTable. Callers read whole tables
 * or rows matching one column, clear tables, trim time-stamped rows, and bulk-insert login,
 * service and state rows; each insert adds a new row, so saving the same data twice leaves
 * duplicates.
 */
package com.allmodulelib.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allmodulelib.beans.StateBean;
import com.allmodulelib.models.ServiceItem;

import java.util.ArrayList;

/**
 * The app's local tables: saved login, theme, request history, known mobile numbers, the service
 * list and the state list.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_LOGIN = "Login";
    public static final String TABLE_THEME = "Theme";
    public static final String TABLE_HISTORY = "History";
    public static final String TABLE_MOBILE = "Mobile";
    public static final String TABLE_SERVICE = "Services";
    public static final String STATE_TABLE = "States";

    /**
     * Each statement starts with CREATE TABLE IF NOT EXISTS, the table name and a space;
     * createTable finds a table's statement by that exact prefix.
     */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN + " (UserID TEXT, Password TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_THEME + " (Themename TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " (Request TEXT, CreatedAt INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_MOBILE + " (MobileNumber TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_SERVICE + " (ServiceID TEXT, ServiceName TEXT, SmsCode TEXT, ServiceType TEXT, ServiceMode TEXT, OperatorID TEXT)",
            "CREATE TABLE IF NOT EXISTS " + STATE_TABLE + " (StateID INTEGER, StateName TEXT)"
    };

    public DatabaseHelper(Context context) {
        super(context, "telsaza.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the creation statements again; because each uses IF NOT EXISTS, tables already
        // present keep their rows and columns.
        onCreate(db);
    }

    public void createTable(String table) {
        for (String sql : CREATE) {
            // The trailing space stops a name from matching a longer name that starts with it; a
            // name with no statement creates nothing.
            if (sql.startsWith("CREATE TABLE IF NOT EXISTS " + table + " ")) {
                getWritableDatabase().execSQL(sql);
            }
        }
    }

    public Cursor getAllRows(String table) {
        // Returns every row and column; the caller must close the cursor.
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    public Cursor getRowsWhere(String table, String column, String value) {
        // The value is bound as an argument, while the column name is joined into the clause as
        // given.
        return getReadableDatabase().query(table, null, column + " = ?", new String[]{value}, null, null, null);
    }

    public void deleteAll(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /** Deletes history rows older than the given number of hours (a negative count, as the caller gives it). */
    public void purgeOldRecords(String table, int hours) {
        // With hours -24 the limit is now minus 86,400,000 ms, so rows with CreatedAt more than a
        // day old are deleted; multiplying by a long keeps large counts from overflowing int.
        long limit = System.currentTimeMillis() + hours * 3600000L;
        getWritableDatabase().delete(table, "CreatedAt < ?", new String[]{String.valueOf(limit)});
    }

    public void saveLogin(String userId, String password) {
        ContentValues values = new ContentValues();
        values.put("UserID", userId);
        values.put("Password", password);
        getWritableDatabase().insert(TABLE_LOGIN, null, values);
    }

    public void insertServices(ArrayList<ServiceItem> services) {
        SQLiteDatabase db = getWritableDatabase();
        // Each item is a separate insert outside any transaction; SQLiteDatabase.insert reports a
        // failed row by returning -1, and the loop goes on.
        for (ServiceItem item : services) {
            ContentValues values = new ContentValues();
            values.put("ServiceID", item.getServiceId());
            values.put("ServiceName", item.getServiceName());
            values.put("SmsCode", item.getSmsCode());
            values.put("ServiceType", item.getServiceType());
            values.put("ServiceMode", item.getServiceMode());
            values.put("OperatorID", item.getOperatorId());
            db.insert(TABLE_SERVICE, null, values);
        }
    }

    public void insertStates(ArrayList<StateBean> states) {
        SQLiteDatabase db = getWritableDatabase();
        for (StateBean state : states) {
            ContentValues values = new ContentValues();
            values.put("StateID", state.getStateId());
            values.put("StateName", state.getStateName());
            db.insert(STATE_TABLE, null, values);
        }
    }
}
