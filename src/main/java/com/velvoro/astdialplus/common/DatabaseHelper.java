/*
 * Defines the local SQLite schema for two tables, CONTACTS and EVENTS, and gives other code their
 * column names plus fixed column positions for reading cursors. The helper creates both tables
 * when the database is first opened. On any version increase it drops both tables and recreates
 * them empty, so stored contacts and events do not survive an upgrade. The position constants
 * follow the column order of the create statements, so they match only cursors whose columns come
 * back in that order.
 */
package com.velvoro.astdialplus.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name that SQLiteOpenHelper uses for the database in the app's database directory; it is
     * passed to the superclass together with DB_VERSION.
     */
    static final String DB_NAME = "astDial.DB";

    // If you change the database schema, you must increment the database version.
    static final int DB_VERSION = 21;

    public static final String TABLE_NAME_CONTACTS = "CONTACTS";
    public static final String _ID = "_id";
    public static final String SERVERID = "serverid";
    public static final String DIALID = "dialid";
    public static final String CAMPAIGN = "campaign";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String COMMENTS = "comments";
    public static final String STARTTIME = "starttime";
    public static final String DURATION = "duration";
    public static final String ATTEMPTS = "attempts";
    public static final String CONNECTED = "connected";
    public static final String STATUS = "status";
    public static final String SYNCSTATUS = "syncstatus";
    public static final String CBTIME = "cbtime";
    public static final String CALLBACK = "callback";
    public static final String CBYEAR = "cbyear";
    public static final String CBMONTH = "cbmonth";
    public static final String CBDAY = "cbday";
    public static final String CBHOUR = "cbhour";
    public static final String CBMIN = "cbmin";
    public static final String INFO1 = "info1";
    public static final String INFO2 = "info2";
    public static final String INFO3 = "info3";
    public static final String INFO4 = "info4";
    public static final String DIRECTION = "direction";
    /**
     * Zero-based cursor positions for CONTACTS, following CREATE_TABLE_CONTACTS from _id at 0 to
     * direction at 24. If a column is added or moved in the statement these must shift with it;
     * for example, inserting a column after name would move number from 5 to 6.
     */
    public static final Integer CID = 0;
    public static final Integer ISERVERID = 1;
    public static final Integer IDIALID = 2;
    public static final Integer ICAMPAIGN = 3;
    public static final Integer INAME = 4;
    public static final Integer INUMBER = 5;
    public static final Integer ICOMMENTS = 6;
    public static final Integer ISTARTTIME = 7;
    public static final Integer IDURATION = 8;
    public static final Integer IATTEMPTS = 9;
    public static final Integer ICONNECTED = 10;
    public static final Integer ISTATUS = 11;
    public static final Integer ISYNCSTATUS = 12;
    public static final Integer ICBTIME = 13;
    public static final Integer ICALLBACK = 14;
    public static final Integer ICBYEAR = 15;
    public static final Integer ICBMONTH = 16;
    public static final Integer ICBDAY = 17;
    public static final Integer ICBHOUR = 18;
    public static final Integer ICBMIN = 19;
    public static final Integer IINFO1 = 20;
    public static final Integer IINFO2 = 21;
    public static final Integer IINFO3 = 22;
    public static final Integer IINFO4 = 23;
    public static final Integer IDIRECTION = 24;
    /**
     * All 25 columns are nullable and have no defaults, and SQLite assigns _id itself, which
     * leaves 24 columns for an insert to fill.
     */
    private static final String CREATE_TABLE_CONTACTS = "create table " + TABLE_NAME_CONTACTS
            + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SERVERID + " INTEGER, "
            + DIALID + " INTEGER, "
            + CAMPAIGN + " TEXT, "
            + NAME + " TEXT, "
            + NUMBER + " TEXT, "
            + COMMENTS + " TEXT, "
            + STARTTIME + " TEXT, "
            + DURATION + " INTEGER, "
            + ATTEMPTS + " INTEGER, "
            + CONNECTED + " INTEGER, "
            + STATUS + " INTEGER, "
            + SYNCSTATUS + " INTEGER, "
            + CBTIME + " TEXT, "
            + CALLBACK + " INTEGER, "
            + CBYEAR + " INTEGER, "
            + CBMONTH + " INTEGER, "
            + CBDAY + " INTEGER, "
            + CBHOUR + " INTEGER, "
            + CBMIN + " INTEGER, "
            + INFO1 + " TEXT, "
            + INFO2 + " TEXT, "
            + INFO3 + " TEXT, "
            + INFO4 + " TEXT, "
            + DIRECTION + " TEXT);";
    // EVENTS Column Numbers
    public static final Integer IID = CID;
    /**
     * EVENTS positions reuse the CONTACTS index values, so IUSER is 1, IEVENT 2, IDATETIME 3,
     * IADDINFO 4 and IESYNCSTATUS 5. These line up with _id, user, event, datetime, addinfo and
     * syncstatus in CREATE_TABLE_EVENTS.
     */
    public static final Integer IUSER = ISERVERID;
    public static final Integer IEVENT = IDIALID;
    public static final Integer IDATETIME = ICAMPAIGN;
    public static final Integer IADDINFO = INAME;
    public static final Integer IESYNCSTATUS = INUMBER;
    public static final Integer IEAGE = ICOMMENTS;
    // EVENTS Table - column names

    public static final String TABLE_NAME_EVENTS = "EVENTS";
    /**
     * EVENTS reuses the _id and syncstatus names from CONTACTS, so only these four column names
     * belong to it alone.
     */
    public static final String USER = "user";
    public static final String EVENT = "event";
    public static final String DATETIME = "datetime";
    public static final String ADDINFO = "addinfo";

    // Event table create statement
    private static final String CREATE_TABLE_EVENTS = "create table " + TABLE_NAME_EVENTS
            + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + USER + " TEXT, "
            + EVENT + " INTEGER, "
            + DATETIME + " TEXT, "
            + ADDINFO + " TEXT, "
            + SYNCSTATUS + " INTEGER);";

    private Context mContext;

    /**
     * Passes a null CursorFactory, so default cursors are used. The database file is not opened
     * here; it opens on the first request for a readable or writable database, and that is when
     * onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_CONTACTS);
        db.execSQL(CREATE_TABLE_EVENTS);
    }

    /**
     * Runs when the stored version is lower than DB_VERSION. Both tables are dropped whatever
     * oldVersion was, so going from 20 to 21 or from 1 to 21 ends in the same empty schema, and IF
     * EXISTS stops a missing table from failing the drop.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENTS);
        // create new tables
        onCreate(db);
    }
}
