/*
 * Lets the user record the outcome of an incoming call. The screen offers up to fifteen main and
 * five sub disposition choices, taken from Common.cdispo or Common.ncdispo depending on whether
 * the call is marked connected, along with name, number and comment fields. setDispo redraws the
 * radio buttons and stores the chosen indices and codes in fields that the click listeners and
 * SaveLead share, and every selection change or connected toggle goes back through it. A
 * background CallStatus task fills in the number field when it returns. Saving inserts a local
 * contact row, starts an upload when online, updates stats and finishes; an empty disposition list
 * makes setDispo do the same save at once with code 0.
 */
package com.velvoro.astdialplus.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.CallStatus;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.data.Dispo;
import com.velvoro.astdialplus.services.SrvrUploadLeads;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DispositionIncomingDynamic extends AppCompatActivity {
    /**
     * Matches the fifteen main buttons rbDispo1..rbDispo15; list entries past this count are never
     * shown or selectable.
     */
    private final int MAX_DISPO_CNT = 15;
    /**
     * Matches the five sub buttons rbDispo111..rbDispo115.
     */
    private final int MAX_SUBDISPO_CNT = 5;
    private AppPreference appPreference;
    private static String incomingNumber = "";
    /**
     * Code of the sub disposition at lastSubDispoIdx, or 0 when the current main entry has no sub
     * entry at that position; SaveLead prefers it over lastMainDispoCode whenever it is non-zero.
     */
    private int lastsubDispoCode;
    private int lastMainDispoCode;
    /**
     * Overwritten by the setDispo(0, 0, ...) call in onCreate before any click can read it.
     */
    private int lastMainDispoIdx = 1;
    private int lastSubDispoIdx = 1;
    /**
     * Chooses which list setDispo draws and which lead status is saved; starts true to match the
     * Common.cdispo list drawn in onCreate.
     */
    private Boolean connected = true;
    /**
     * Set by setDispo when the selected main or sub entry has a callback flag of 1; SaveLead then
     * refuses to save without a callback start time.
     */
    private boolean cbSelected = false;

    //Callback setting
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; whatever setCBTime left in the stored callback
        // start time is shown on the button, and an empty value only raises a toast.
        String st = appPreference.getCBStarttime();
        if (!st.isEmpty()){
            Button cbbutton = findViewById(R.id.cbbutton);
            cbbutton.setText(st);
        } else {
            Toast.makeText(getApplicationContext(), R.string.emptyCB, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the position of the checked button within radioGroup1 and uses it as the index into
     * the disposition list, so it only lines up while the group's children are in
     * rbDispo1..rbDispo15 order.
     */
    private View.OnClickListener onMainDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup radioGroup = findViewById(R.id.radioGroup1);
            View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            int index = radioGroup.indexOfChild(radioButton);
            // A redraw happens only when the index changes; the sub index is kept, so if the new
            // main entry has fewer sub entries, lastsubDispoCode stays 0 and the main code gets
            // saved.
            if (index!=lastMainDispoIdx) {
                lastMainDispoIdx = index;
                if (connected) {
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.cdispo);
                } else {
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.ncdispo);
                }

            }

        }
    };

    /**
     * Same as onMainDispoClick but for radioGroup2; the main index is kept and only the sub index
     * changes before the redraw.
     */
    private View.OnClickListener onSubDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup radioGroup = findViewById(R.id.radioGroup2);
            View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            int index = radioGroup.indexOfChild(radioButton);
            if (index!=lastSubDispoIdx) {
                lastSubDispoIdx = index;
                if (connected) {
                    // Each redraw clears the stored callback start time again when the selected
                    // entry has a callback flag, so a time picked earlier has to be picked again
                    // after changing selection.
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.cdispo);
                } else {
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.ncdispo);
                }

            }

        }

    };

    private  View.OnClickListener onCBClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setCBTime is expected to store the chosen time in AppPreference, which
            // onActivityResult then reads back.
            Intent intent = new Intent(getApplicationContext(), setCBTime.class);
            startActivityForResult(intent, 0);
        }
    };

    private View.OnClickListener onConnected = new View.OnClickListener() {
        public void onClick(View v) {
            // Perform action on click
            connected = true;
            // Switching between connected and not connected resets both selections to the first
            // entry of the matching disposition list, with no button left checked.
            ((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
            ((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
            setDispo(0, 0, Common.cdispo);
        }
    };

    /**
     * Mirror of onConnected that switches to the not-connected list, so the saved lead status
     * becomes Common.LEAD_NOTCONNECTED.
     */
    private View.OnClickListener onNotConnected = new View.OnClickListener() {
        public void onClick(View v) {
            // Perform action on click
            connected = false;
            ((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
            ((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
            setDispo(0, 0, Common.ncdispo);
        }
    };

    /**
     * Leaves without saving anything; since onBackPressed only shows a dialog, this button is the
     * one way to exit without a record.
     */
    private View.OnClickListener CancelLead = new View.OnClickListener() {
        public void onClick(View v) {
            // Perform action on click
            finish();
        }
    };

    private View.OnClickListener SaveLead = new View.OnClickListener() {
        public void onClick(View v) {
            // Perform action on click
            Integer sldispocode;

            // Example: main code 5 with a sub entry of code 12 at the selected index saves 12; if
            // the main entry has no sub entry there, lastsubDispoCode is 0 and 5 is saved.
            if (lastsubDispoCode != 0) {
                sldispocode = lastsubDispoCode;
            } else {
                sldispocode = lastMainDispoCode;
            }


            // Validation happens before any field is written, so a failed check leaves the stored
            // dial values untouched and the screen open.
            if (cbSelected) {
                String cbstarttime = appPreference.getCBStarttime();
                if (cbstarttime.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Callback time cannot be empty", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The typed name, number and comments are written into AppPreference first, and
            // insertContact then reads them back through the getters.
            EditText vparam1 = findViewById(R.id.vname);
            String vname = vparam1.getText().toString();
            appPreference.setDialUserName(vname);

            vparam1 = findViewById(R.id.vtelnumber);
            String vtelnumber = vparam1.getText().toString();
            appPreference.setDialNumber(vtelnumber);

            vparam1 = findViewById(R.id.dcomments);
            String comment = vparam1.getText().toString();
            appPreference.setDialComments(comment);
            //Insert into Local DB and Upload to server
            Long starttime = System.currentTimeMillis();
            Integer duration = 100;

            // Start time is now minus 100 milliseconds; for example 12:00:00.050 becomes
            // 11:59:59.950, which the seconds-only pattern prints as 11:59:59 in the device's
            // default time zone.
            starttime = starttime - duration;
            Date date = new Date(starttime);
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());
            String starttimeS = formatter.format(date);
            // Both id arguments are -1 and the row is stored with Common.SYNC_WAIT_UPLOAD and
            // direction Common.CDIR_IN, together with the four extra info values already held in
            // AppPreference.
            Common.dbManager.insertContact(-1, -1, appPreference.getDialCampaign(), appPreference.getDialUserName(),
                    appPreference.getDialNumber(), appPreference.getDialComments(), starttimeS, duration, 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, sldispocode, Common.SYNC_WAIT_UPLOAD,
                    appPreference.getDialInfo1(), appPreference.getDialInfo2(), appPreference.getDialInfo3(), appPreference.getDialInfo4(), Common.CDIR_IN);
            Toast.makeText(getApplicationContext(), "Incoming Call Saved", Toast.LENGTH_LONG).show();

            // The upload task is started only when a connection is present; otherwise the row just
            // stays in the local database with its waiting-upload status.
            if (Common.isInternetConnected(getApplicationContext())) {
                new SrvrUploadLeads().execute(0);
            }
            // updateStats gets 1 as its first argument for connected calls and 2 otherwise, and
            // only connected calls also record a Common.USER_DISPO event carrying the stored dial
            // duration.
            if (connected) {
                Common.updateStats(1, 1, sldispocode);
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_DISPO, appPreference.getDialDuration().toString());
            } else {
                Common.updateStats(2, 1, sldispocode);
            }
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
        }

    };


    /**
     * Redraws both button groups from mainDispoList with the given main and sub indices marked as
     * selected and stores them in the index fields; it does not check any button itself, so after
     * a toggle the codes at index 0 are used while no button looks checked.
     */
    private void setDispo(int mChkIdx, int sChkIdx, ArrayList<Dispo> mainDispoList) {
        lastMainDispoIdx = mChkIdx;
        lastSubDispoIdx = sChkIdx;
        String dispoName;
        RadioButton rb;
        rb = findViewById(R.id.rbDispo1);
        // All twenty buttons and the callback button are hidden first, so buttons filled from a
        // longer previous list do not stay visible with stale text.
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo2);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo3);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo4);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo5);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo6);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo7);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo8);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo9);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo10);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo11);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo12);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo13);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo14);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo15);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo111);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo112);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo113);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo114);
        rb.setVisibility(View.INVISIBLE);
        rb = findViewById(R.id.rbDispo115);
        rb.setVisibility(View.INVISIBLE);

        Button cbbutton = findViewById(R.id.cbbutton);
        cbbutton.setVisibility(View.INVISIBLE);
        cbSelected = false;
        // This branch runs during onCreate or a connected toggle, so the activity saves and closes
        // without waiting for Save; it uses the field text directly instead of going through the
        // AppPreference setters.
        if (mainDispoList.size() <= 0) {
            Toast toast = Toast.makeText(this, "No Dispositions available. Please contact Administrator", Toast.LENGTH_LONG);
            toast.show();

            // No dispositions: save the call as typed, without one, and close
            EditText vparam1;
            vparam1 = findViewById(R.id.dcomments);
            String comment = vparam1.getText().toString();
            String vname = ((EditText) findViewById(R.id.vname)).getText().toString();
            String vtelnumber = ((EditText) findViewById(R.id.vtelnumber)).getText().toString();
            //Insert into Local DB and Upload to server
            Long starttime = System.currentTimeMillis();
            Integer duration = 100;
            Long stime = starttime-duration;
            Date date = new Date(stime);
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());
            String starttimeS = formatter.format(date);
            // Like SaveLead, this stores the current time and 100.
            Common.dbManager.insertContact(-1, -1, appPreference.getDialCampaign(), vname,
                    vtelnumber, comment, starttimeS, duration, 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, 0, Common.SYNC_WAIT_UPLOAD,
                    appPreference.getDialInfo1(), appPreference.getDialInfo2(), appPreference.getDialInfo3(), appPreference.getDialInfo4(), Common.CDIR_IN);

            // Follows the same upload, stats and next-lead steps as SaveLead, but with disposition
            // code 0.
            if (Common.isInternetConnected(this)) {
                new SrvrUploadLeads().execute(0);
            }

            if (connected) {
                Common.updateStats(1, 1, 0);
                Common.saveandUploadEvent(this, Common.USER_DISPO, appPreference.getDialDuration().toString());
            } else {
                Common.updateStats(2, 1, 0);
            }

            appPreference.setNextLead(Common.GET_NEXTLEAD);

            finish();
            return;
        }

        for (int i = 0; i < mainDispoList.size(); i++) {
            // Entries past the fifteenth are skipped entirely, so their codes can never become
            // lastMainDispoCode.
            if ((i < MAX_DISPO_CNT)) {
                Dispo dd = mainDispoList.get(i);
                // Default assignment so rb is never left unassigned for the compiler; the switch
                // always replaces it for indices 0 to 14.
                rb = findViewById(R.id.rbDispo1);
                // Only fifteen main buttons exist, hence MAX_DISPO_CNT.
                switch (i) {
                    case 0:
                        rb = (RadioButton) findViewById(R.id.rbDispo1);
                        break;
                    case 1:
                        rb = (RadioButton) findViewById(R.id.rbDispo2);
                        break;
                    case 2:
                        rb = (RadioButton) findViewById(R.id.rbDispo3);
                        break;
                    case 3:
                        rb = (RadioButton) findViewById(R.id.rbDispo4);
                        break;
                    case 4:
                        rb = (RadioButton) findViewById(R.id.rbDispo5);
                        break;
                    case 5:
                        rb = (RadioButton) findViewById(R.id.rbDispo6);
                        break;
                    case 6:
                        rb = (RadioButton) findViewById(R.id.rbDispo7);
                        break;
                    case 7:
                        rb = (RadioButton) findViewById(R.id.rbDispo8);
                        break;
                    case 8:
                        rb = (RadioButton) findViewById(R.id.rbDispo9);
                        break;
                    case 9:
                        rb = (RadioButton) findViewById(R.id.rbDispo10);
                        break;
                    case 10:
                        rb = (RadioButton) findViewById(R.id.rbDispo11);
                        break;
                    case 11:
                        rb = (RadioButton) findViewById(R.id.rbDispo12);
                        break;
                    case 12:
                        rb = (RadioButton) findViewById(R.id.rbDispo13);
                        break;
                    case 13:
                        rb = (RadioButton) findViewById(R.id.rbDispo14);
                        break;
                    case 14:
                        rb = (RadioButton) findViewById(R.id.rbDispo15);
                        break;
                }
                dispoName = dd.getDisponame();
                rb.setText(dispoName);
                rb.setOnClickListener(onMainDispoClick);
                rb.setVisibility(View.VISIBLE);
                // Only the entry at the selected index sets the code and can turn on the callback
                // button; lastMainDispoCode is not cleared first, so it keeps its earlier value if
                // the index matches no drawn entry.
                if (i == lastMainDispoIdx) {
                    lastMainDispoCode = dd.getDispocode();
                    if (dd.getDispocallback() == 1) {
                        cbbutton = findViewById(R.id.cbbutton);
                        cbbutton.setVisibility(View.VISIBLE);
                        cbbutton.setOnClickListener(onCBClick);
                        cbSelected = true;
                        appPreference.setCBStarttime("");
                    }
                }
            }
        }
        // The selected main entry supplies the sub list; lastsubDispoCode is reset before the loop
        // so a main entry with no sub entries leaves it at 0.
        Dispo dd = mainDispoList.get(lastMainDispoIdx);
        lastsubDispoCode = 0;

        if (dd != null) {
            ArrayList<Dispo> subDispoList = dd.getSubDispo();
            // Only five sub-disposition buttons exist, hence MAX_SUBDISPO_CNT.
            for (int i = 0; i < subDispoList.size(); i++) {
                if ((i < MAX_SUBDISPO_CNT)) {
                    Dispo ss = subDispoList.get(i);
                    rb = findViewById(R.id.rbDispo111);
                    switch (i) {
                        case 0:
                            rb = (RadioButton) findViewById(R.id.rbDispo111);
                            break;
                        case 1:
                            rb = (RadioButton) findViewById(R.id.rbDispo112);
                            break;
                        case 2:
                            rb = (RadioButton) findViewById(R.id.rbDispo113);
                            break;
                        case 3:
                            rb = (RadioButton) findViewById(R.id.rbDispo114);
                            break;
                        case 4:
                            rb = (RadioButton) findViewById(R.id.rbDispo115);
                            break;
                    }
                    dispoName = ss.getDisponame();
                    rb.setText(dispoName);
                    rb.setOnClickListener(onSubDispoClick);
                    rb.setVisibility(View.VISIBLE);
                    // A sub entry with a callback flag turns on the callback button even when the
                    // main entry does not have one.
                    if (i == lastSubDispoIdx) {
                        lastsubDispoCode = ss.getDispocode();
                        if (ss.getDispocallback() == 1) {
                            cbbutton = findViewById(R.id.cbbutton);
                            cbbutton.setVisibility(View.VISIBLE);
                            cbbutton.setOnClickListener(onCBClick);
                            cbSelected = true;
                            appPreference.setCBStarttime("");
                        }
                    }
                }
            } //For loop ends

        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposition_incoming_dynamic);
        // Must be assigned before setDispo and the listeners run, since all of them read or write
        // through appPreference.
        appPreference = AppPreference.getInstance(this);

        // The call status task runs in the background and fills in the source number once it
        // finishes; a failure is only logged and the field may stay empty.
        new CallStatus(IncomingActivity.serverCallStatus) {
            @Override
            protected void onPostExecute(String source) {
                EditText vparam1 = findViewById(R.id.vtelnumber);
                // A null source leaves the number field as it is and asks the user to type the
                // number by hand.
                if (source==null) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Could not obtain source number (non-queue call). Please enter the number!", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    vparam1.setText(source, TextView.BufferType.EDITABLE);
                }
            }
        }.execute();

        EditText vparam1;
        vparam1 = findViewById(R.id.dcomments);
        String dialComments = appPreference.getDialComments();
        // Prefills the comment box with whatever comment AppPreference already holds, so text kept
        // from an earlier step carries over.
        if (dialComments != null) {
            vparam1.setText(dialComments, TextView.BufferType.EDITABLE);
        }

        Button btn = findViewById(R.id.cbutton); //connected
        // Each button is looked up and wired only if the layout has it, so a missing button just
        // leaves that action unavailable.
        if (btn != null) {
            btn.setOnClickListener(onConnected);
        }

        btn = findViewById(R.id.ncbutton); //not connected
        if (btn != null) {
            btn.setOnClickListener(onNotConnected);
        }

        btn = findViewById(R.id.cancelbutton);
        if (btn != null) {
            btn.setOnClickListener(CancelLead);
        }

        btn = findViewById(R.id.savebutton);
        if (btn != null) {
            btn.setOnClickListener(SaveLead);
        }

        // First draw uses the connected list, matching the initial value of connected; if that
        // list is empty, the activity saves and finishes right here.
        setDispo(0, 0, Common.cdispo);

    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen; the dialog only tells the user to press Save, and
        // its button just dismisses it.
        new AlertDialog.Builder(this).setTitle("Really Exit?").setMessage("Please press 'Save' to go back").setPositiveButton(android.R.string.yes, null).create().show();
    }
}
