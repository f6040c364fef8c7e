/*
 * Runs the dial screen for the chosen campaign. getNextLead takes the campaign's first stored
 * contact from the local database, fetching more from the server and waiting for them when none
 * are stored. It copies the contact's fields into AppPreference and shows them. leadStatus moves
 * from FRESH to DIALLED when the Dial button asks the server to place the call. The Disposition
 * button then opens a disposition screen for a result, and onActivityResult loads the next lead
 * when that screen has set the next-lead flag. Break swaps leadStatus out and back through
 * oldleadStatus, and both logout and back end in completeExitTasks.
 */
package com.velvoro.astdialplus.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.DatabaseHelper;
import com.velvoro.astdialplus.common.makeCall;
import com.velvoro.astdialplus.services.SrvrGetLeads;
import com.velvoro.astdialplus.services.SrvrUploadEvents;
import com.velvoro.astdialplus.services.SrvrUploadLeads;
import com.velvoro.astdialplus.services.UploadService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dial screen of a campaign: shows its next fresh lead, fetching more from the server when the
 * phone holds none, dials it through the server, and shows the next one once its disposition is
 * saved.
 */
public class Dial extends AppCompatActivity {
    /**
     * Labels this screen's entries in the log file.
     */
    private static String TAG = "Dial";
    /**
     * Static and set in onCreate; getNextLead and every listener read it, so none of them may run
     * before onCreate.
     */
    private static AppPreference appPreference;
    ActionBar actionBar;
    /**
     * Request code for both disposition screens; onActivityResult acts only on results that carry
     * it.
     */
    private static final int REQ_DISPO = 2;
    /**
     * A callback due within this many minutes is announced when a lead is shown.
     */
    private static final int CB_GAP = 15;

    /**
     * Wall-clock milliseconds at the last Dial press; setLastDialedDetails measures the call from
     * it, so it means something only after a dial on this screen.
     */
    private long lstarttime;

    //Lead States
    private static final int LEAD_NONE = 0;
    /**
     * Lead states are only compared with == and !=, so the values just need to be distinct.
     */
    private static final int LEAD_FRESH = 1;
    private static final int LEAD_DIALLED = 2;
    private static final int LEAD_BREAK = 4;
    /**
     * Starts at LEAD_NONE, so Dial and Disposition are refused until getNextLead finds a lead.
     */
    private int leadStatus = LEAD_NONE;
    /**
     * Holds the state from before a break so that resume restores it; for example, a FRESH lead,
     * then break, then resume leaves the same lead dialable.
     */
    private int oldleadStatus = LEAD_NONE;

    /**
     * Stores the start time and the whole seconds since the dial for the disposition screen.
     */
    public void setLastDialedDetails() {
        // The start time is stored as text in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        appPreference.setDialStarttime(sdf.format(new Date(lstarttime)));
        // Whole seconds, with the remainder dropped: a Disposition press 65,400 ms after Dial
        // stores 65.
        appPreference.setDialDuration((int) ((System.currentTimeMillis() - lstarttime) / 1000));
    }

    /**
     * Fills name, number and comments in the same order as ids and texts, and gives all three the
     * same background colour: white when empty, green for a fresh lead.
     */
    private void showLead(String name, String number, String comments, int colour) {
        int[] ids = {R.id.vname, R.id.vtelnumber, R.id.vcomments};
        String[] texts = {name, number, comments};
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) findViewById(ids[i]);
            tv.setText(texts[i], TextView.BufferType.EDITABLE);
            tv.setBackgroundColor(colour);
        }
    }

    /**
     * Shows the campaign's next fresh lead and puts it into the dial fields that the disposition
     * screens read.
     */
    private void getNextLead() {
        String campaign = appPreference.getDialCampaign();
        Cursor c = Common.dbManager.fetchdialcontacts(campaign);
        // The empty cursor is closed before it is replaced by the second query.
        if (c.getCount() <= 0) {
            c.close();
            try {
                if (Common.isInternetConnected(this)) {
                    // get() waits for the fetch to finish, so the second query below sees any rows
                    // it stored; when offline, no fetch happens and that query finds nothing new.
                    new SrvrGetLeads(appPreference).execute().get();
                }
            } catch (Exception e) {
                // A failed fetch is only logged; the empty check below then tells the agent that
                // no leads remain.
                Common.writeLogToFile(5, TAG, "getNextLead " + e.getMessage());
            }
            c = Common.dbManager.fetchdialcontacts(campaign);
        }
        // Still empty after the fetch: the state becomes LEAD_NONE, so Dial and Disposition are
        // refused, and the fields are blanked in white.
        if (c.getCount() <= 0) {
            c.close();
            leadStatus = LEAD_NONE;
            showLead("", "", "", Color.WHITE);
            Toast.makeText(getApplicationContext(), R.string.dialnoleads, Toast.LENGTH_LONG).show();
            return;
        }
        // The disposition screens read the lead from these AppPreference fields, so every one must
        // be set before Disposition can be pressed.
        appPreference.setDialServerID(c.getInt(DatabaseHelper.ISERVERID));
        appPreference.setDialDialid(c.getInt(DatabaseHelper.IDIALID));
        appPreference.setDialUserName(c.getString(DatabaseHelper.INAME));
        appPreference.setDialNumber(c.getString(DatabaseHelper.INUMBER));
        appPreference.setDialComments(c.getString(DatabaseHelper.ICOMMENTS));
        appPreference.setDialInfo1(c.getString(DatabaseHelper.IINFO1));
        appPreference.setDialInfo2(c.getString(DatabaseHelper.IINFO2));
        appPreference.setDialInfo3(c.getString(DatabaseHelper.IINFO3));
        appPreference.setDialInfo4(c.getString(DatabaseHelper.IINFO4));
        appPreference.setCallDirection(c.getString(DatabaseHelper.IDIRECTION));
        c.close();
        // The screen is filled from the stored values, so what the agent sees is exactly what the
        // disposition screens will read.
        showLead(appPreference.getDialUserName(), appPreference.getDialNumber(), appPreference.getDialComments(), Color.GREEN);
        leadStatus = LEAD_FRESH;

        // The callback check runs each time a lead is shown; a callback set for tomorrow gives no
        // toast, while one at the current minute does.
        Calendar now = Calendar.getInstance();
        // Months count from 0 here as they do in the stored callback times.
        if (Common.dbManager.checkTodayCBContacts(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), CB_GAP)) {
            Toast.makeText(getApplicationContext(), "A callback is due: see Callbacks in the menu", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells the agent why the lead's state refuses what was asked: no lead, a break, or the
     * given reason.
     */
    private void refuse(int reason) {
        // Reason applies only when a lead is shown: with no lead the no-leads text wins whatever
        // reason is passed, and during a break the break text wins.
        int text = leadStatus == LEAD_NONE ? R.string.dialnoleads : leadStatus == LEAD_BREAK ? R.string.breaktime : reason;
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Only a FRESH lead can be dialled, so a lead cannot be dialled twice before its disposition
     * is saved.
     */
    private View.OnClickListener onDialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (leadStatus != LEAD_FRESH) {
                refuse(R.string.dialednostatus);
                return;
            }
            // Both disposition lists must hold entries before a call is placed, so the call can
            // always be disposed afterwards.
            if ((Common.cdispo.size() <= 0) || (Common.ncdispo.size() <= 0)) {
                Common.writeLogToFile(0, TAG, "Dispos not available");
                Toast.makeText(getApplicationContext(), "Dispos not available. Contact Administrator", Toast.LENGTH_LONG).show();
                return;
            }
            // Comments are read back from the field, so the agent's edits there are what the
            // disposition screens get.
            appPreference.setDialComments(((TextView) findViewById(R.id.vcomments)).getText().toString());
            String phNumber = ((TextView) findViewById(R.id.vtelnumber)).getText().toString();
            // The start time is taken here, before the event and the call request, and both the
            // duration and the start time shown later are measured from it.
            lstarttime = System.currentTimeMillis();
            leadStatus = LEAD_DIALLED;
            Common.saveandUploadEvent(getApplicationContext(), Common.USER_CALL, phNumber);
            ((TextView) findViewById(R.id.vname)).setBackgroundColor(Color.YELLOW);
            ((TextView) findViewById(R.id.vtelnumber)).setBackgroundColor(Color.YELLOW);
            Toast.makeText(getApplicationContext(), "Dialing customer " + phNumber, Toast.LENGTH_LONG).show();
            // The screen does not wait for the server's answer; leadStatus is already DIALLED
            // whatever the request returns.
            new makeCall(appPreference.getownName(), phNumber).execute();
        }
    };

    private View.OnClickListener onDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disposition is allowed only after Dial, which is the step that sets lstarttime.
            if (leadStatus != LEAD_DIALLED) {
                refuse(R.string.dialandsave);
                return;
            }
            // Start time and duration are stored before the screen opens, so the duration covers
            // the time from Dial to this press.
            setLastDialedDetails();
            // The server-supplied list screen is used when cdispo has entries, and the fixed list
            // otherwise.
            Class<?> screen = Common.cdispo.size() > 0 ? DispositionDynamic.class : Disposition.class;
            startActivityForResult(new Intent(getApplicationContext(), screen), REQ_DISPO);
        }
    };

    /**
     * Toggles break, as on the manual dial screen.
     */
    private View.OnClickListener onBreakClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No break while a call awaits its disposition, so a dialled lead cannot be skipped.
            if (leadStatus == LEAD_DIALLED) {
                Toast.makeText(getApplicationContext(), R.string.dialsave, Toast.LENGTH_LONG).show();
                return;
            }
            Button bBreak = (Button) findViewById(R.id.bbreak);
            if (leadStatus != LEAD_BREAK) {
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_BREAK, Common.getIPAddress(true));
                bBreak.setText("RESUME");
                // leadStatus can only be LEAD_NONE or LEAD_FRESH here, since DIALLED returned
                // above and BREAK takes the else branch.
                oldleadStatus = leadStatus;
                leadStatus = LEAD_BREAK;
            } else {
                // Resuming logs USER_PAUSE with the address and the app version.
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_PAUSE, Common.getIPAddress(true) + " Ver: " + Common.app_ver);
                bBreak.setText("BREAK");
                leadStatus = oldleadStatus;
            }
        }
    };

    private View.OnClickListener onLogoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout is refused while a dialled lead is unsaved or a break is on.
            if (leadStatus == LEAD_DIALLED) {
                Toast.makeText(getApplicationContext(), R.string.dialsave, Toast.LENGTH_LONG).show();
                return;
            }
            if (leadStatus == LEAD_BREAK) {
                Toast.makeText(getApplicationContext(), R.string.breaktime, Toast.LENGTH_LONG).show();
                return;
            }
            completeExitTasks();
        }
    };

    /**
     * Logs the logout, uploads what is queued and opens the exit screen.
     */
    private void completeExitTasks() {
        // The logout event is saved first, so it is already queued when the uploads below start.
        Common.saveandUploadEvent(this, Common.USER_LOGOUT, Common.getIPAddress(true) + " Ver: " + Common.app_ver);
        try {
            if (Common.isInternetConnected(this)) {
                // Both uploads are started without waiting; the exit screen opens and this screen
                // finishes right away.
                new SrvrUploadEvents(Common.dbManager).execute();
                new SrvrUploadLeads().execute(1);
            }
            startActivity(new Intent(getApplicationContext(), ExitActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when starting the exit screen throws, so the dial screen always closes.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not read; the next-lead flag in AppPreference decides what
        // follows.
        if (requestCode == REQ_DISPO) {
            if (Common.isInternetConnected(this)) {
                startService(new Intent(this, UploadService.class));
            }
            // The disposition screens ask for the next lead once they have saved.
            if (appPreference.getNextLead() == Common.GET_NEXTLEAD) {
                getNextLead();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#800080")));
        // Must be set before the listeners and getNextLead can use it.
        appPreference = AppPreference.getInstance(this);

        findViewById(R.id.bdial).setOnClickListener(onDialClick);
        findViewById(R.id.bdispo).setOnClickListener(onDispoClick);
        findViewById(R.id.bbreak).setOnClickListener(onBreakClick);
        findViewById(R.id.blogout).setOnClickListener(onLogoutClick);
        // The first lead loads while the screen opens, and this can wait on a server fetch.
        getNextLead();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated into one, so items from each appear together.
        getMenuInflater().inflate(R.menu.dial_menu, menu);
        getMenuInflater().inflate(R.menu.lead_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.cleanup) {
            Common.purgeVoiceFolders();
            Toast.makeText(this, "Cleaned Voicefile Directories.....", Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == R.id.callback_status) {
            startActivity(new Intent(getApplicationContext(), CBStatus.class));
            return true;
        }
        if (id == R.id.lead_status) {
            startActivity(new Intent(getApplicationContext(), LeadStatus.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unlike the logout button, confirming here calls completeExitTasks whatever leadStatus
        // is.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        completeExitTasks();
                    }
                }).create().show();
    }
}
