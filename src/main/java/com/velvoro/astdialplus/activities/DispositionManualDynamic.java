/*
 * Records the outcome of a manually dialed call. On creation it reserves a new negative server id,
 * inserts a placeholder contact row, and shows the connected or not-connected disposition list as
 * up to five main and five sub radio buttons. Each selection redraws both groups through setDispo,
 * which tracks the chosen indexes and codes and shows a callback button when the selected entry
 * asks for one. The callback time comes back through preferences from the setCBTime screen. Save
 * writes the comments, connection state and code into the row, uploads it when online, updates
 * stats, requests the next lead and finishes.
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
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.data.Dispo;
import com.velvoro.astdialplus.services.SrvrUploadLeads;

import java.util.ArrayList;

public class DispositionManualDynamic extends AppCompatActivity {
    /**
     * Caps the loops over dispositions at the five radio buttons that exist per level.
     */
    private final int MAX_DISPO_CNT = 5;
    private String TAG = "DispositionManualDynamic";

    /**
     * Positions of the selected main and sub entries in the current lists. Every setDispo call
     * overwrites them, so the starting value of 1 only lasts until onCreate draws the lists.
     */
    private int lastMainDispoIdx = 1;
    private int lastSubDispoIdx = 1;
    /**
     * Codes of the selected entries. The sub code is reset to 0 on each redraw, and 0 tells
     * SaveLead that no sub disposition applies.
     */
    private int lastMainDispoCode;
    private int lastsubDispoCode;
    /**
     * Chooses both the list shown (cdispo or ncdispo) and the lead status that is saved. onCreate
     * overwrites it from preferences.
     */
    private Boolean connected = true;
    /**
     * True while the current main or sub selection requires a callback; SaveLead then refuses to
     * save until a callback time has been stored.
     */
    private boolean cbSelected = false;

    private AppPreference appPreference;

    private View.OnClickListener onMainDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The child position in the group is used directly as the list index, so the radio
            // buttons must be the group's children in list order.
            RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
            View rb = rg.findViewById(rg.getCheckedRadioButtonId());
            int id = rg.indexOfChild(rb);
            // Only a changed selection triggers a redraw. The sub index is passed on unchanged, so
            // after sub entry 2 and a switch to another main entry, entry 2 of the new sub list is
            // the one selected.
            if(id != lastMainDispoIdx) {
                lastMainDispoIdx = id;
                if(connected)
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.cdispo);
                else
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.ncdispo);
            }
        }
    };

    private View.OnClickListener onSubDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup2);
            View rb = rg.findViewById(rg.getCheckedRadioButtonId());
            int id = rg.indexOfChild(rb);
            // Redraws with the same main index so the sub code and callback state are recomputed
            // for the newly chosen sub entry.
            if(id != lastSubDispoIdx) {
                lastSubDispoIdx = id;
                if(connected)
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.cdispo);
                else
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.ncdispo);
            }
        }
    };

    private View.OnClickListener onCBClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getApplicationContext(), setCBTime.class);
            // The request code is not checked in onActivityResult, which reads the chosen time
            // from preferences instead.
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Switching between connected and not connected swaps the disposition list and resets both
     * selections to the first entry, with no button left checked.
     */
    private View.OnClickListener onConnected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connected = true;
            ((RadioGroup)findViewById(R.id.radioGroup1)).clearCheck();
            ((RadioGroup)findViewById(R.id.radioGroup2)).clearCheck();
            // Index 0 is passed, so the first entry of each list supplies the codes that will be
            // saved even though no button is checked.
            setDispo(0, 0, Common.cdispo);
        }
    };

    private View.OnClickListener onNotConnected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connected = false;
            ((RadioGroup)findViewById(R.id.radioGroup1)).clearCheck();
            ((RadioGroup)findViewById(R.id.radioGroup2)).clearCheck();
            setDispo(0, 0, Common.ncdispo);
        }
    };

    private View.OnClickListener SaveLead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Sub disposition code wins, main disposition code otherwise
            Integer code = lastsubDispoCode;
            // For example, a sub code of 0 with main code 7 saves 7, while a sub code of 12 saves
            // 12 regardless of the main code.
            if(code.intValue() == 0)
                code = lastMainDispoCode;
            // setDispo cleared the stored time when it showed the callback button, so this stays
            // empty until the setCBTime screen stores a value.
            if(cbSelected && appPreference.getCBStarttime().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Callback time cannot be empty", Toast.LENGTH_LONG).show();
                return;
            }
            EditText et = (EditText)findViewById(R.id.dcomments);
            String comments = et.getText().toString();
            // The comments are also kept in preferences, where onCreate reads them back to prefill
            // the field.
            appPreference.setDialComments(comments);
            // Updates the placeholder row that onCreate inserted, found by the negative server id
            // and the dial id of -1 held in preferences.
            Common.dbManager.updateContactStatus(appPreference.getDialServerID(), appPreference.getDialDialid(), comments,
                    appPreference.getDialStarttime(), appPreference.getDialDuration(), 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, code,
                    appPreference.getDialInfo1(), appPreference.getDialInfo2(), appPreference.getDialInfo3(), appPreference.getDialInfo4(),
                    appPreference.getCallDirection());
            //If Internet is available, upload lead to server
            if(Common.isInternetConnected(getApplicationContext())) {
                new SrvrUploadLeads().execute(0);
            }
            //Update Stats & Log event to server
            if(connected) {
                // Connected calls pass 1 as the first stats argument and not-connected calls pass
                // 2. Only connected calls also log a USER_DISPO event with the call duration.
                Common.updateStats(1, 1, code);
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_DISPO, appPreference.getDialDuration().toString());
            }else
                Common.updateStats(2, 1, code);
            // The next-lead flag is set before finishing so that whichever screen resumes can
            // fetch another lead.
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Both codes and the returned intent are ignored; the time is read only from preferences.
        // A non-empty time replaces the callback button's label so the agent sees what was chosen.
        String cbTime = appPreference.getCBStarttime();
        if(!cbTime.isEmpty()) {
            Button b = (Button) findViewById(R.id.cbbutton);
            b.setText(cbTime);
        } else {
            Toast.makeText(getApplicationContext(), R.string.emptyCB, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds both radio groups from ds. It first hides all ten buttons and the callback button,
     * then shows up to five main entries and records the code and callback need of the entry at
     * mainIdx. It then fills the sub group from that entry's sub list. mainIdx must be below
     * ds.size(), because ds.get(mainIdx) further down throws otherwise.
     */
    private void setDispo(int mainIdx, int subIdx, ArrayList<Dispo> ds){
        RadioButton rb;
        Dispo dd;
        int i=0;
        lastMainDispoIdx = mainIdx;
        lastSubDispoIdx = subIdx;
        //Hide all top level dispositions
        rb = (RadioButton)findViewById(R.id.rbDispo1); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo2); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo3); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo4); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo5); rb.setVisibility(View.INVISIBLE);
        //Hide all subleve dispositions
        rb = (RadioButton)findViewById(R.id.rbDispo11); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo12); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo13); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo14); rb.setVisibility(View.INVISIBLE);
        rb = (RadioButton)findViewById(R.id.rbDispo15); rb.setVisibility(View.INVISIBLE);
        //Hide Callback button
        Button b = (Button)findViewById(R.id.cbbutton); b.setVisibility(View.INVISIBLE);
        // Reset here so a callback is only required when the selection being drawn needs one;
        // either the main or the sub entry can set it again.
        cbSelected = false;
        if(ds.size() > 0){
            for(i=0; i<ds.size(); i++){
                // Entries past the fifth are never shown. With seven entries, indexes 5 and 6 are
                // skipped because there are no buttons for them.
                if(i >= MAX_DISPO_CNT)
                    break;
                dd = ds.get(i);
                rb = (RadioButton)findViewById(R.id.rbDispo1); //default Dispo 1
                switch(i){
                    case 0:
                        break;
                    case 1:
                        rb = (RadioButton)findViewById(R.id.rbDispo2);
                        break;
                    case 2:
                        rb = (RadioButton)findViewById(R.id.rbDispo3);
                        break;
                    case 3:
                        rb = (RadioButton)findViewById(R.id.rbDispo4);
                        break;
                    case 4:
                        rb = (RadioButton)findViewById(R.id.rbDispo5);
                        break;
                    default:
                        break;
                }
                rb.setText(dd.getDisponame());
                rb.setOnClickListener(onMainDispoClick);
                rb.setVisibility(View.VISIBLE);
                // Only the selected entry supplies the code. An entry whose callback flag is 1
                // also reveals the callback button and empties the stored callback time, so an
                // earlier choice cannot be reused.
                if(i == mainIdx) {
                    lastMainDispoCode = dd.getDispocode();
                    if (dd.getDispocallback() == 1) {
                        b = (Button) findViewById(R.id.cbbutton);
                        b.setVisibility(View.VISIBLE);
                        b.setOnClickListener(onCBClick);
                        cbSelected = true;
                        appPreference.setCBStarttime("");
                    }
                }
            }
        } else {
            // With an empty list there is nothing to choose, so the call is saved at once with
            // code 0 and the screen closes. Switching to an empty list with the connected or
            // not-connected buttons does the same.
            Toast.makeText(this, "No Dispositions available. Please contact Administrator", Toast.LENGTH_LONG).show();
            //Save this lead with default disposition code 0 (no disposition)
            EditText et = (EditText)findViewById(R.id.dcomments);
            String comments = et.getText().toString();
            Common.dbManager.updateContactStatus(appPreference.getDialServerID(), appPreference.getDialDialid(), comments,
                    appPreference.getDialStarttime(), appPreference.getDialDuration(), 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, 0,
                    appPreference.getDialInfo1(), appPreference.getDialInfo2(), appPreference.getDialInfo3(), appPreference.getDialInfo4(),
                    appPreference.getCallDirection());
            //If Internet is available, upload lead to server
            if(Common.isInternetConnected(this)) {
                new SrvrUploadLeads().execute(0);
            }
            //Update Stats & Log event to server
            if(connected) {
                Common.updateStats(1, 1, 0);
                Common.saveandUploadEvent(this, Common.USER_DISPO, appPreference.getDialDuration().toString());
            }else
                Common.updateStats(2, 1, 0);
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
            // Returning here skips the sub population, which would fail on the empty list.
            return;
        }
        //Populate sub dispositions
        Dispo d = ds.get(mainIdx);
        // If the main entry has no sub entries, or subIdx is past the end of its sub list (for
        // example index 3 with only two entries), this stays 0 and SaveLead falls back to the main
        // code.
        lastsubDispoCode = 0; //default value
        if(d != null) {
            ArrayList<Dispo> subds = d.getSubDispo();
            for(i=0; i<subds.size(); i++){
                if(i >= MAX_DISPO_CNT)
                    break;
                dd = subds.get(i);
                rb = (RadioButton)findViewById(R.id.rbDispo11); //default Dispo 1
                switch(i){
                    case 0:
                        break;
                    case 1:
                        rb = (RadioButton)findViewById(R.id.rbDispo12);
                        break;
                    case 2:
                        rb = (RadioButton)findViewById(R.id.rbDispo13);
                        break;
                    case 3:
                        rb = (RadioButton)findViewById(R.id.rbDispo14);
                        break;
                    case 4:
                        rb = (RadioButton)findViewById(R.id.rbDispo15);
                        break;
                    default:
                        break;
                }
                rb.setText(dd.getDisponame());
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);
                // A sub entry can also turn on the callback requirement, even when the main entry
                // did not.
                if(i == subIdx) {
                    lastsubDispoCode = dd.getDispocode();
                    if (dd.getDispocallback() == 1) {
                        b = (Button) findViewById(R.id.cbbutton); //Show callback button
                        b.setVisibility(View.VISIBLE);
                        b.setOnClickListener(onCBClick);
                        cbSelected = true;
                        appPreference.setCBStarttime("");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is written to the log file with level 5, and the screen stays
        // in whatever state it reached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_disposition_manual_dynamic);

            appPreference = AppPreference.getInstance(this);

            EditText et = (EditText)findViewById(R.id.dcomments);
            String dcomments = appPreference.getDialComments();
            // Restores comments already held in preferences, such as those stored by an earlier
            // save.
            if(dcomments != null)
                et.setText(dcomments, TextView.BufferType.EDITABLE);

            Button b = (Button)findViewById(R.id.cbutton);
            if(b!=null) {
                b.setOnClickListener(onConnected);
            }
            b = (Button)findViewById(R.id.ncbutton);
            if(b!=null) {
                b.setOnClickListener(onNotConnected);
            }
            b = (Button)findViewById(R.id.savebutton);
            if(b!=null) {
                b.setOnClickListener(SaveLead);
            }

            // The stored flag can be null; such calls are handled as not connected.
            connected = appPreference.getDialConnected();
            if(connected == null)
                connected = false; //Treat as not connected call

            //Insert empty row into database. Update later
            int sid = appPreference.getDial_ServerId_AutoIncr();
            sid++;
            appPreference.setDial_ServerId_AutoIncr(sid);
            sid = -sid; //locally created leads use negative server ids
            appPreference.setDialDialid(-1);
            appPreference.setDialServerID(sid);
            // The placeholder row starts with code 0 and the SYNC_WAIT_UPLOAD state; SaveLead
            // later fills in the real comments and code.
            Common.dbManager.insertContact(sid, -1, appPreference.getDialCampaign(), appPreference.getDialUserName(), appPreference.getDialNumber(),
                    appPreference.getDialComments(), appPreference.getDialStarttime(), appPreference.getDialDuration(), 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED,
                    0, Common.SYNC_WAIT_UPLOAD, appPreference.getDialInfo1(), appPreference.getDialInfo2(), appPreference.getDialInfo3(), appPreference.getDialInfo4(),
                    appPreference.getCallDirection());
            // Drawn once the row exists, as an empty list saves the call into it at once.
            if(connected)
                setDispo(0, 0, Common.cdispo);
            else
                setDispo(0, 0, Common.ncdispo);
        }catch (Exception e){
            Common.writeLogToFile(5, TAG, "onCreate" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog has only an acknowledge button with no action, so Back never leaves this
        // screen. Saving, or an empty disposition list, is the only way out.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Please press 'Save' to go back")
                .setPositiveButton(android.R.string.yes, null)
                .create().show();
    }

}
