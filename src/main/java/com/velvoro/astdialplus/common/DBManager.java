/*
 * Wraps the app's SQLite database, obtained from DatabaseHelper, with queries and updates on two
 * tables: CONTACTS for dialing leads and EVENTS for user events. open must be called before any
 * other method, since every query uses the database field it sets; Common.initConnections does
 * this for the shared instance. Contact rows move through Common's syncstatus values: they are
 * inserted with a status the caller chooses, the status and callback updates mark them
 * SYNC_WAIT_UPLOAD, and the upload queries and updateContactSync read and advance that status.
 * Most updates find a row by its serverid and dialid pair.
 */
package com.velvoro.astdialplus.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

    private DatabaseHelper dbHelper;

    private Context context;

    private SQLiteDatabase database;
    private String TAG = "DBManager";

    public DBManager(Context c) {
        context = c;
    }

    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper that open used, so the manager needs open again before further
     * use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Every new row starts with callback CB_NO whatever the caller passes; the cb* time fields are
     * not written here and are set by updateContactCBTime.
     */
    public boolean insertContact(Integer serverid, Integer dialid, String campaign, String name, String number, String comments, String starttime, Integer duration, Integer attempts, Integer connected, Integer status, Integer syncstatus, String info1, String info2, String info3, String info4, String direction) {

        ContentValues contentValue = new ContentValues();
        contentValue.put("serverid", serverid);//Server phone no id
        contentValue.put("dialid", dialid);// dial attempts till now
        contentValue.put("campaign", campaign);//Dial campaign
        contentValue.put("name", name);//Name of customer
        contentValue.put("number", number);//Dialable number
        contentValue.put("comments", comments);//Disposition of last call
        contentValue.put("starttime", starttime);
        contentValue.put("duration", duration);
        contentValue.put("attempts", attempts);// with all dial attempts
        contentValue.put("callback", Common.CB_NO);//callback flag
        contentValue.put("connected", connected);
        contentValue.put("status", status);//dialing status based on server setting
        contentValue.put("syncstatus", syncstatus);// 0 fresh, 1 waiting upload, 2 uploaded
        contentValue.put("info1", info1);
        contentValue.put("info2", info2);
        contentValue.put("info3", info3);
        contentValue.put("info4", info4);

        contentValue.put("direction", direction);

        try {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so both failure
            // paths report false, with the -1 case logged at level 5.
            long ret = database.insert("CONTACTS", null, contentValue);
            if (ret == -1) {
                Common.writeLogToFile(5, TAG, "Inserting row failed" + campaign + " " + name);
                return false;
            } else
                Common.writeLogToFile(0, TAG, "Inserted row " + campaign + " " + name);
        } catch (SQLException sqlex) {
            Common.writeLogToFile(0, TAG, "Insert row Exception " + sqlex.getMessage());
            return false;
        }
        return true;
    }

    //Return Cursor with all data for the given campaign
    public Cursor fetchdialcontacts(String campaign) {
        String[] columns = new String[]{
                "_id",
                "serverid",
                "dialid",
                "campaign",
                "name",
                "number",
                "comments",
                "starttime",
                "duration",
                "attempts",
                "connected",
                "status",
                "syncstatus",
                "cbtime",
                "callback",
                "cbyear",
                "cbmonth",
                "cbday",
                "cbhour",
                "cbmin",
                "info1", "info2", "info3", "info4", "direction"
        };
        // Only rows whose syncstatus is neither 1 nor 2 are returned, so a contact drops out of
        // dialing once any update marks it SYNC_WAIT_UPLOAD; the campaign is passed as a bound
        // argument.
        Cursor cursor = database.query("CONTACTS", columns, "campaign = ? AND SYNCSTATUS != 1 AND  SYNCSTATUS != 2", new String[]{String.valueOf(campaign)}, null, null, null);
        // The cursor comes back on its first row, or past the end when empty; callers read from
        // there and must close it.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    //Return Cursor with contacts pending upload
    public Cursor fetchUploadContacts(Integer syncstatus) {
        String[] columns = new String[]{
                "serverid",
                "dialid",
                "campaign",
                "name",
                "number",
                "comments",
                "starttime",
                "duration",
                "attempts",
                "connected",
                "status",
                "syncstatus",
                "cbtime",
                "callback",
                "cbyear",
                "cbmonth",
                "cbday",
                "cbhour",
                "cbmin",
                "info1", "info2", "info3", "info4", "direction"
        };
        Cursor cursor;
        // An argument of 1 selects every row not yet uploaded, fresh ones included, while any
        // other value such as 2 selects only rows waiting for upload; a null argument throws on
        // unboxing.
        if (syncstatus == 1)
            cursor = database.query("CONTACTS", columns, " SYNCSTATUS != 2 ", null, null, null, null);
        else
            cursor = database.query("CONTACTS", columns, " SYNCSTATUS = 1 ", null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    //Return Cursor with contacts pending upload, including the local id
    public Cursor fetchUploadContactsWithId(Integer syncstatus) {
        // Same filter and columns as fetchUploadContacts plus _id first, so each row can later be
        // updated or deleted through the id-based methods.
        String[] columns = new String[]{
                "_id",
                "serverid",
                "dialid",
                "campaign",
                "name",
                "number",
                "comments",
                "starttime",
                "duration",
                "attempts",
                "connected",
                "status",
                "syncstatus",
                "cbtime",
                "callback",
                "cbyear",
                "cbmonth",
                "cbday",
                "cbhour",
                "cbmin",
                "info1", "info2", "info3", "info4", "direction"
        };
        Cursor cursor;
        if (syncstatus == 1)
            cursor = database.query("CONTACTS", columns, " SYNCSTATUS != 2 ", null, null, null, null);
        else
            cursor = database.query("CONTACTS", columns, " SYNCSTATUS = 1 ", null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    //Return Cursor with all contact
    public Cursor fetchallcontacts() {
        String[] columns = new String[]{
                "_id",
                "serverid",
                "dialid",
                "campaign",
                "name",
                "number",
                "comments",
                "starttime",
                "duration",
                "attempts",
                "connected",
                "status",
                "syncstatus",
                "info1", "info2", "info3", "info4", "direction"
        };
        // Newest rows come first by _id.
        Cursor cursor = database.query("CONTACTS", columns, null, null, null, null, "_id DESC");
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    //Return Count of fresh contacts
    public int fetchcountcontacts(String campaign) {
        // Counts by loading the matching rows and calling getCount; only the campaign's SYNC_FRESH
        // rows count.
        String selectQuery = "SELECT  * FROM CONTACTS WHERE campaign = ? AND syncstatus = " + Common.SYNC_FRESH;
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(campaign)});
        int contactCount = cursor.getCount();
        cursor.close();
        return contactCount;
    }

    public int fetchcountcontacts() {
        // Same count across all campaigns; updateStats uses it as the day's total.
        String selectQuery = "SELECT  * FROM CONTACTS WHERE syncstatus = " + Common.SYNC_FRESH;
        Cursor cursor = database.rawQuery(selectQuery, null);
        int contactCount = cursor.getCount();
        cursor.close();
        return contactCount;
    }

    //Update dispo, dial status and mark for upload
    public int updateContactStatus(Integer serverid, Integer dialid, String comments, String starttime, Integer duration, Integer attempts, Integer connected, Integer status, String i1, String i2, String i3, String i4, String dir) {
        ContentValues contentValue = new ContentValues();

        contentValue.put("comments", comments);//Get Disposition of last call
        contentValue.put("starttime", starttime);//Time called
        contentValue.put("duration", duration);
        contentValue.put("attempts", attempts);
        contentValue.put("connected", connected);
        contentValue.put("status", status);
        contentValue.put("syncstatus", Common.SYNC_WAIT_UPLOAD);
        contentValue.put("info1", i1);
        contentValue.put("info2", i2);
        contentValue.put("info3", i3);
        contentValue.put("info4", i4);
        contentValue.put("direction", dir);
        // Matches on both serverid and dialid and returns the number of rows changed, which is 0
        // when the pair is not found; the callback fields are left as they are.
        return database.update("CONTACTS", contentValue, "serverid = " + serverid + " AND dialid = " + dialid, null);
    }

    //Return Cursor with all callback contacts
    public Cursor fetchallcbcontacts() {
        String[] columns = new String[]{

                "_id",
                "serverid",
                "dialid",
                "campaign",
                "name",
                "number",
                "comments",
                "starttime",
                "duration",
                "attempts",
                "connected",
                "status",
                "syncstatus",
                "cbtime"
        };
        // Rows of any sync status, newest first.
        Cursor cursor = database.query("CONTACTS", columns, " CALLBACK = " + Common.CB_YES + " ", null, null, null, "_id DESC");
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    //True if a callback is due today before the given time plus gap minutes
    public boolean checkTodayCBContacts(int year, int mon, int day, int hour, int min, int gap) {

        // cbyear to cbmin sit at positions 15 to 19 of this projection, and the DatabaseHelper
        // index constants used below are read against it, so this order must stay in step with
        // them.
        String[] columns = new String[]{
                "_id",
                "serverid",
                "dialid",
                "campaign",
                "name",
                "number",
                "comments",
                "starttime",
                "duration",
                "attempts",
                "connected",
                "status",
                "syncstatus",
                "cbtime",
                "callback",
                "cbyear",
                "cbmonth",
                "cbday",
                "cbhour",
                "cbmin",
        };
        // Rows waiting for upload are skipped, so a callback just saved through the update methods
        // is ignored until its status changes.
        Cursor cursor = database.query("CONTACTS", columns, " SYNCSTATUS != " + Common.SYNC_WAIT_UPLOAD + " AND CALLBACK = " + Common.CB_YES + " ", null, null, null, "_id DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int _yr = cursor.getInt(DatabaseHelper.ICBYEAR);
                int _mon = cursor.getInt(DatabaseHelper.ICBMONTH);
                int _day = cursor.getInt(DatabaseHelper.ICBDAY);
                int _hr = cursor.getInt(DatabaseHelper.ICBHOUR);
                int _min = cursor.getInt(DatabaseHelper.ICBMIN);
                if (_yr == year && _mon == mon && _day == day) {
                    // Compares minutes since midnight: with the time at 10:00 and a gap of 15 the
                    // limit is 615, so a callback at 10:10 (610) counts, as does any earlier one
                    // that day, but one at 10:20 (620) does not. Only the same calendar day is
                    // checked.
                    if ((hour * 60 + min + gap) > (_hr * 60 + _min)) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return false;
    }

    //Update dispo, dial status and callback flag, bump dial id and mark for upload
    public int updateContactStatusCB(int serverid, int dialid, String comments, String starttime, int duration, int attempts, int connected, int status, int callback) {
        ContentValues contentValue = new ContentValues();

        // The row is found by the old dialid and written with dialid + 1, so a row at dialid 3
        // becomes 4 and later updates for it must pass 4.
        contentValue.put("dialid", dialid + 1);
        contentValue.put("comments", comments);//Get Disposition of last call
        contentValue.put("starttime", starttime);//Time called
        contentValue.put("duration", duration);
        contentValue.put("attempts", attempts);
        contentValue.put("connected", connected);
        contentValue.put("callback", callback);
        contentValue.put("status", status);
        contentValue.put("syncstatus", Common.SYNC_WAIT_UPLOAD);
        return database.update("CONTACTS", contentValue, "serverid = " + serverid + " AND dialid = " + dialid, null);
    }

    //Update callback time and mark for upload
    public int updateContactCBTime(Integer serverid, Integer dialid, String ctime, Integer yr, Integer mon, Integer day, Integer hr, Integer min) {
        ContentValues contentValue = new ContentValues();

        contentValue.put("cbtime", ctime);

        contentValue.put("cbyear", yr);
        contentValue.put("cbmonth", mon);
        contentValue.put("cbday", day);
        contentValue.put("cbhour", hr);
        contentValue.put("cbmin", min);

        // Marks the row as a callback and stores the split date parts that checkTodayCBContacts
        // compares; cbtime keeps the caller's text form.
        contentValue.put("callback", Common.CB_YES);
        contentValue.put("syncstatus", Common.SYNC_WAIT_UPLOAD);
        return database.update("CONTACTS", contentValue, "serverid = " + serverid + " AND dialid = " + dialid, null);
    }

    //Update sync status
    public int updateContactSync(Integer serverid, Integer syncstatus) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("syncstatus", syncstatus);
        // Changes every row with this serverid whatever its dialid, whereas
        // updateContactSyncwithId changes exactly the one row with that _id.
        return database.update("CONTACTS", contentValue, "serverid = " + serverid, null);
    }

    //Update sync status
    public int updateContactSyncwithId(Integer dbid, Integer syncstatus) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("syncstatus", syncstatus);
        return database.update("CONTACTS", contentValue, "_id = " + dbid, null);
    }

    public void deleteContact(Integer serverid) {
        // Removes every row sharing the serverid.
        database.delete("CONTACTS", "serverid=" + serverid, null);
    }

    public void deleteContactwithId(Integer dbid) {
        database.delete("CONTACTS", "_id=" + dbid, null);
    }

    public boolean insertevent(String user, Integer event, String datetime, String addinfo) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("user", user);
        contentValue.put("event", event);
        contentValue.put("datetime", datetime);
        contentValue.put("addinfo", addinfo);
        // Events always start out waiting for upload.
        contentValue.put("syncstatus", Common.SYNC_WAIT_UPLOAD);
        try {
            // The returned row id is not checked; the method returns false only when an
            // SQLException is thrown.
            database.insert("EVENTS", null, contentValue);
        } catch (SQLException sqlex) {
            return false;
        }
        return true;
    }

    //Return Cursor with all events
    public Cursor fetchevents() {
        String[] columns = new String[]{
                "_id",
                "user",
                "event",
                "datetime",
                "addinfo",
                "syncstatus"
        };
        // No filter or ordering: every stored event, whatever its syncstatus.
        Cursor cursor = database.query("EVENTS", columns, null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void deleteevent(long id) {
        // Removes one event by the _id read from fetchevents.
        database.delete("EVENTS", "_id=" + id, null);
    }
}
