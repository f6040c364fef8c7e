/*
 * Lets the agent record a disposition for the call just handled, choosing a main entry and
 * optionally a sub entry from the connected list or the not connected list held in Common.
 * onCreate restores saved comments, wires the buttons, reads the stored connected flag and calls
 * setDispo with index 0 for both levels. setDispo is the single redraw path: each radio click or
 * connected toggle calls it again with new indexes, and it refreshes the codes and callback flag
 * that SaveLead later reads. SaveLead writes the contact status, starts an upload, updates stats,
 * requests the next lead and closes the screen.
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

public class DispositionCBDynamic extends AppCompatActivity {

    /**
     * Caps match the layout's fixed buttons: rbDispo1 to rbDispo15 for main entries and rbDispo111
     * to rbDispo115 for sub entries; list entries beyond these counts are never shown or
     * selectable.
     */
    private final int MAX_DISPO_CNT = 15;
    private final int MAX_SUBDISPO_CNT = 5;
    private AppPreference appPreference;
    /**
     * Codes of the main and sub entries at the current indexes, refreshed by every setDispo call;
     * a sub code of 0 means no sub entry is selected.
     */
    private int lastMainDispoCode;
    private int lastsubDispoCode;
    /**
     * These start at 1, but onCreate calls setDispo(0, 0, ...), which overwrites both before any
     * click can read them.
     */
    private int lastMainDispoIdx = 1;
    private int lastSubDispoIdx = 1;
    /**
     * A boxed Boolean so it can take the stored value from getDialConnected, which onCreate checks
     * for null.
     */
    private Boolean connected = true;
    /**
     * True when the entry at the selected main or sub index has its callback flag at 1; SaveLead
     * then requires a callback start time.
     */
    private boolean cbSelected = false;

    /**
     * Redraws only when the checked position changes, and keeps the current sub index so the new
     * main entry's sub list opens at the same position.
     */
    private View.OnClickListener onMainDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
            // indexOfChild gives the button's position in the group, which matches its list index
            // because setDispo fills buttons in list order.
            int selectedIdx = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
            if (selectedIdx != lastMainDispoIdx) {
                lastMainDispoIdx = selectedIdx;
                if (connected) {
                     setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.cdispo);
                }else
                    setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.ncdispo);
            }
        }
    };

    /**
     * Keeps the main index and redraws at the new sub index, so lastsubDispoCode and the callback
     * flag follow the newly checked sub entry.
     */
    private View.OnClickListener onSubDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup2);
            int selectedIdx = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
            if (selectedIdx != lastSubDispoIdx) {
                lastSubDispoIdx = selectedIdx;
                if (connected) {
                     setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.cdispo);
                }else
                     setDispo(lastMainDispoIdx, lastSubDispoIdx, Common.ncdispo);
            }
        }
    };

    /**
     * Opens the time picker screen; the request code 0 is not checked in onActivityResult.
     */
    private View.OnClickListener onCBClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), setCBTimeFromCB.class);
            startActivityForResult(i,0);
        }
    };

    /**
     * Ignores the request and result codes and reads the callback start time from preferences; a
     * non-empty value becomes the button's label, an empty one shows a toast and leaves the label
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String starttime = appPreference.getCBStarttime();
        if (!starttime.isEmpty())
            ((Button) findViewById(R.id.cbbutton)).setText(starttime);
        else
            Toast.makeText(getApplicationContext(), R.string.emptyCB, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets both indexes to 0, so the first main entry of the connected list and its first sub
     * entry are recorded until the agent taps another.
     */
    private View.OnClickListener onConnected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connected = true;
            // Switching the connected state always resets to the first main and first sub entry of
            // the other list, with no button left checked.
            ((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
            ((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
            setDispo(0, 0, Common.cdispo);
        }
    };

    private View.OnClickListener onNotConnected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connected = false;
            ((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
            ((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
            setDispo(0, 0, Common.ncdispo);
        }
    };

    /**
     * Saves the disposition and ends the screen; a missing callback time is the only case that
     * returns without saving.
     */
    private View.OnClickListener SaveLead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-zero sub code takes priority; for example main code 7 with an empty sub list
            // leaves lastsubDispoCode at 0, so 7 is saved.
            Integer finaldispo = lastsubDispoCode;
            if (finaldispo == 0)
                finaldispo = lastMainDispoCode;
            // setDispo clears the stored start time whenever it selects a callback entry, so an
            // empty value here means no time was picked for the current choice.
            if (cbSelected && appPreference.getCBStarttime().isEmpty()){
                Toast.makeText(getApplicationContext(), "Callback time cannot be empty", Toast.LENGTH_LONG).show();
                return;
            }
            String comments =  ((EditText) findViewById(R.id.dcomments)).getText().toString();
            appPreference.setDialComments(comments);
            // The arguments after the duration are status 1, then 1 for connected or 2 for not
            // connected, the chosen code, and CB_YES when a callback was chosen or CB_NO when not.
            Common.dbManager.updateContactStatusCB(appPreference.getCBServerid(), appPreference.getCBDialid(), comments,
                    appPreference.getCBStarttime(), appPreference.getCBDuration(), 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED,
                    finaldispo, cbSelected ? Common.CB_YES : Common.CB_NO);
            // The upload task is started only when the device reports an internet connection.
            if(Common.isInternetConnected(getApplicationContext()))
                new SrvrUploadLeads().execute(0);
            // Stats take 1 for connected and 2 for not connected; the USER_DISPO event carrying
            // the dial duration is sent for connected calls only.
            if(connected){
                Common.updateStats(1,1, finaldispo);
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_DISPO,
                        appPreference.getDialDuration().toString());
            }
            else{
                Common.updateStats(2,1, finaldispo);
            }

            // Marks that the next lead should be fetched before the activity closes.
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
        }

    };

    /**
     * Records the given indexes, hides every main, sub and callback control, then shows only the
     * buttons the list fills and re-reads the codes and callback flag at those indexes.
     */
    private void setDispo(int mDispoSelectedIndex, int subDispoSelectedIndex, ArrayList<Dispo> dispolist) {
        lastMainDispoIdx = mDispoSelectedIndex;
        lastSubDispoIdx = subDispoSelectedIndex;
        ((RadioButton) findViewById(R.id.rbDispo1)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo2)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo3)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo4)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo5)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo6)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo7)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo8)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo9)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo10)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo11)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo12)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo13)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo14)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo15)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo111)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo112)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo113)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo114)).setVisibility(View.INVISIBLE);
        ((RadioButton) findViewById(R.id.rbDispo115)).setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.cbbutton)).setVisibility(View.INVISIBLE);
        // Reset here because it is set again below only when the selected main or sub entry
        // requires a callback.
        cbSelected = false;
        // With no entries there is nothing to choose, so the contact is saved right away with code
        // 0 using the Dial preference values, uploaded, counted and the screen closes.
        if (dispolist.size() <= 0) {
            Toast.makeText(this, "No Dispositions available. Please contact Administrator", Toast.LENGTH_LONG).show();
            String comments =  ((EditText) findViewById(R.id.dcomments)).getText().toString();
            Common.dbManager.updateContactStatus(appPreference.getDialServerID(), appPreference.getDialDialid(), comments,
                    appPreference.getDialStarttime(), appPreference.getDialDuration(), 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED,
                    0, "", "", "", "", appPreference.getCallDirection());
            if(Common.isInternetConnected(this))
                new SrvrUploadLeads().execute(0);
            if(connected) {
                Common.updateStats(1, 1, 0);
                Common.saveandUploadEvent(this, Common.USER_DISPO,
                        appPreference.getDialDuration().toString());
            }
            else
                Common.updateStats(2, 1, 0);
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
            return;
        }
        // Each button gets this listener and is made visible; buttons left hidden above stay
        // unreachable.
        for (int i = 0; i < dispolist.size(); i++) {
            if (i >= MAX_DISPO_CNT)
                break;
            Dispo dispo = dispolist.get(i);
            // This default is always replaced by the switch, because the break above keeps i
            // between 0 and 14.
            RadioButton rb = (RadioButton) findViewById(R.id.rbDispo1);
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
            rb.setText(dispo.getDisponame());
            rb.setOnClickListener(onMainDispoClick);
            rb.setVisibility(View.VISIBLE);
            // Only the entry at the selected index sets the main code, so after onCreate the first
            // entry's code is already stored even if the agent taps nothing.
            if( i == lastMainDispoIdx){
                lastMainDispoCode = dispo.getDispocode();
                if(dispo.getDispocallback() == 1){
                    Button b = ((Button) findViewById(R.id.cbbutton));
                    b.setVisibility(View.VISIBLE);
                    b.setOnClickListener(onCBClick);
                    cbSelected = true;
                    // Clearing the stored time forces a fresh pick each time a callback entry
                    // becomes selected.
                    appPreference.setCBStarttime("");
                }
            }
        }

        // Reads the main entry at the selected index to fill the sub list; a null entry returns
        // with every sub button hidden and the sub code at 0.
        Dispo dispo = dispolist.get(lastMainDispoIdx);
        // Reset before the loop so a main entry with no sub entries, or a sub index past the list,
        // saves the main code.
        lastsubDispoCode = 0;
        if (dispo == null) {
            return;
        }
        ArrayList<Dispo> dispolist2 = dispo.getSubDispo();
        for (int i = 0; i < dispolist2.size(); i++) {

            // only five sub disposition slots
            if (i >= MAX_SUBDISPO_CNT)
                break;
            Dispo subdispo = dispolist2.get(i);
            RadioButton rb = (RadioButton) findViewById(R.id.rbDispo111);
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
             rb.setText(subdispo.getDisponame());
            rb.setOnClickListener(onSubDispoClick);
            rb.setVisibility(View.VISIBLE);
            // Here too the entry at the selected index counts without a tap, since lastSubDispoIdx
            // is 0 after each redraw from onCreate or a connected toggle.
            if( i == lastSubDispoIdx){
                lastsubDispoCode = subdispo.getDispocode();
                if(subdispo.getDispocallback() == 1){
                    Button b = ((Button) findViewById(R.id.cbbutton));
                    b.setVisibility(View.VISIBLE);
                    b.setOnClickListener(onCBClick);
                    cbSelected = true;
                    appPreference.setCBStarttime("");
                }
            }
        }
    }


    /**
     * Sets the layout first, since every later findViewById and the setDispo call depend on it;
     * each button is wired only if the layout contains it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposition);

        // Comments typed on an earlier visit are restored so they are not lost; SaveLead stores
        // the field's text back to preferences.
        appPreference = AppPreference.getInstance(this);
        EditText comments = ((EditText) findViewById(R.id.dcomments));
        String prevComments = appPreference.getDialComments();
        if( prevComments != null){
            comments.setText(prevComments, TextView.BufferType.EDITABLE);
        }

        Button button_connected = (Button) findViewById(R.id.cbutton);
        if (button_connected != null) {
            button_connected.setOnClickListener(onConnected);
        }

        Button button_not_connected = (Button) findViewById(R.id.ncbutton);
        if (button_not_connected != null) {
            button_not_connected.setOnClickListener(onNotConnected);
        }

        Button button_save = (Button) findViewById(R.id.savebutton);
        if (button_save != null) {
            button_save.setOnClickListener(SaveLead);
        }

        // A stored null is treated as not connected, which selects the not connected list below.
        this.connected = appPreference.getDialConnected();
        if(connected == null)
            connected = false;

        if (connected)
            setDispo(0, 0, Common.cdispo);
        else
       	    setDispo(0, 0, Common.ncdispo);

    }

    /**
     * super is not called, so Back never leaves the screen; the dialog's only button just
     * dismisses it, and Save is the way out.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Please press 'Save' to go back")
                .setPositiveButton(android.R.string.yes, null)
                .create().show();
    }

}
