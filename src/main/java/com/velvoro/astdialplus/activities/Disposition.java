/*
 * Lets the agent record the outcome of a call and then saves it. onCreate fills in any pending
 * comments and wires the Connected, Not Connected and Save buttons. It then calls setDispo with
 * main index 1 or 6, depending on the stored connected flag. setDispo relabels the top radio
 * buttons and shows the sub buttons for the chosen main outcome, and the click listeners keep
 * lastMainDispoIdx and lastSubDispoIdx current. On Save the two indices become a two-digit code
 * that is written with the comments, uploaded when online and counted in the stats, after which
 * the activity finishes; back presses only show a dialog, so Save is the way out.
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
import com.velvoro.astdialplus.services.SrvrUploadLeads;

/**
 * The callback time passes between this activity, setCBTime and SaveLead only through
 * AppPreference, never through intent extras.
 */
public class Disposition extends AppCompatActivity {


    private AppPreference appPreference;
    /**
     * Labels: DISPOn names main button n and DISPOnm names the m-th sub button under it. The
     * DISPO6m values replace the top labels in Not Connected mode.
     */
    private final String DISPO1 = "WON";
    private final String DISPO11 = "CLOSED";
    private final String DISPO2 = "CALLBACK";
    private final String DISPO21 = "Call this Month";
    private final String DISPO22 = "Will call";
    private final String DISPO3 = "Duplicate";
    private final String DISPO31 = "Duplicate";
    private final String DISPO4 = "LOST";
    private final String DISPO41 = "Document Issue";
    private final String DISPO42 = "Installation charge";
    private final String DISPO43 = "NRFS";
    private final String DISPO44 = "Plan Issue";
    private final String DISPO45 = "Speed Issue";
    private final String DISPO5 = "OTHER";
    private final String DISPO51 = "Closed by other";
    private final String DISPO52 = "Existing Airtel BB User";
    private final String DISPO53 = "Not Required";
    private final String DISPO54 = "Wrongly Request Done";
    private final String DISPO61 = "Ringing";
    private final String DISPO62 = "Not Reachable";
    private final String DISPO63 = "Invalid Number";
    private final String DISPO64 = "Switch Off";

    /**
     * These are the 1-based indices of the current main and sub choice. SaveLead combines them as
     * main*10+sub, so main 4 with sub 3 gives code 43.
     */
    private int lastMainDispoIdx = 1;
    private int lastSubDispoIdx = 1;
    private int mainDispo;
    private int subDispo;

    /**
     * Chooses LEAD_CONNECTED or LEAD_NOTCONNECTED and the stats bucket at save. It is set from
     * preferences in onCreate and by the two mode buttons.
     */
    private Boolean connected = true;
    /**
     * Set true only while setDispo is showing the callback-time button.
     */
    private boolean cbSelected = false;

    /**
     * Shared by all five top buttons.
     */
    private View.OnClickListener onMainDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            //Find checked index of radioGroup1
            RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
            int checkId = radioGroup1.getCheckedRadioButtonId();
            // indexOfChild is 0-based, so adding 1 matches the 1..5 numbering used in setDispo. If
            // the checked id is not a direct child of the group, indexOfChild gives -1 and index1
            // becomes 0.
            int index1 = radioGroup1.indexOfChild(radioGroup1.findViewById(checkId)) + 1;

            // In Not Connected mode (main index 6) the top radio group is relabelled, so a tap
            // there picks the sub reason and lastMainDispoIdx stays 6.
            if (lastMainDispoIdx == 6)
            {
                    //in Not Connected mode, the main buttons select the sub disposition
                    lastSubDispoIdx = index1;
                    return;
            }
            else if (index1 != lastMainDispoIdx) {
                lastMainDispoIdx = index1;
                // Rebuilding starts the new main choice at its first sub button and redraws the
                // sub buttons for it.
                setDispo(lastMainDispoIdx, 1);
            }
        }
    };

    /**
     * Shared by every sub button that setDispo makes visible; it records the tapped button's
     * position as the sub index.
     */
    private View.OnClickListener onSubDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            //Find the tapped sub button's index in its group
            RadioGroup radioGroup1 = (RadioGroup) arg0.getParent();
            // The index is 1-based in the same way as the main group, so it forms the last dsid
            // digit directly. It is counted within tens, as rbDispo11..15 may follow rbDispo1..10
            // in one group.
            int index2 = radioGroup1.indexOfChild(arg0) % 10 + 1;

            // Example: a child at index 12 gives 12 % 10 + 1 = 3, which is the third sub button.
            if (index2 != lastSubDispoIdx) {
                lastSubDispoIdx = index2;
            }
        }
    };

    private View.OnClickListener onCBClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // Clearing the time first means a cancelled picker leaves it empty. onActivityResult
            // then reports this, and SaveLead refuses code 21.
            appPreference.setCBStarttime("");
            Intent obj = new Intent(getApplicationContext(), setCBTime.class);
            // Request code 0 is never checked; onActivityResult reads the outcome from
            // AppPreference instead.
            startActivityForResult(obj, 0);
        }
    };

    private View.OnClickListener onConnected = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // This restores the normal top labels, because setDispo always rewrites them before
            // its switch.
            connected = true;
            setDispo(1, 1);
        }
    };

    private View.OnClickListener onNotConnected = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Main index 6 turns the top group into the four not-connected reasons. A pick there
            // changes only the sub index, so codes run from 61 to 64; for example, Invalid Number
            // gives 63.
            connected = false;
            setDispo(6, 1);
        }
    };

    private View.OnClickListener SaveLead = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // Example: Lost followed by Plan Issue gives 4*10+4 = 44. Won and Duplicate each show
            // a single sub button, so they can only give 11 and 31.
            Integer dsid = lastMainDispoIdx * 10 + lastSubDispoIdx;

            // Callback shows no sub buttons and setDispo resets the sub index to 1. Choosing
            // Callback therefore always yields 21 and always reaches this check.
            if (dsid == 21) {
                String CBTime = appPreference.getCBStarttime();
                if (CBTime.isEmpty()) {
                    //A callback needs a callback time
                    Toast.makeText(getApplicationContext(), "Callback time cannot be empty", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            EditText e1 = (EditText) findViewById(R.id.dcomments);
            String sdcomments = e1.getText().toString();
            // The contact status is written through Common.dbManager before any upload is tried,
            // so this write happens whether or not the device is online.
            Common.dbManager.updateContactStatus(appPreference.getDialServerID(), appPreference.getDialDialid(),
                    sdcomments, appPreference.getDialStarttime(), appPreference.getDialDuration(),
                    1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, dsid,
                    appPreference.getDialInfo1(), appPreference.getDialInfo2(), appPreference.getDialInfo3(), appPreference.getDialInfo4(), appPreference.getCallDirection());

            // The upload is started only when Common reports a network connection.
            if (Common.isInternetConnected(getApplicationContext())) {
                new SrvrUploadLeads().execute(0);
            }

            // Connected calls go to stats bucket 1 and also save a USER_DISPO event carrying the
            // dial duration. Not connected calls go to bucket 2 and send no event.
            if (connected){
                Common.updateStats(1,1,  dsid);
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_DISPO, appPreference.getDialDuration().toString());
            }
            else
                Common.updateStats(2,1, dsid);

            // Stores GET_NEXTLEAD as the next-lead setting before the activity closes.
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes and the intent are ignored; the result is whatever setCBTime left in
        // AppPreference. A non-empty time becomes the button's label so the agent can see what was
        // picked.
        String cbStartTime = appPreference.getCBStarttime();
        if (!cbStartTime.isEmpty())
            ((Button) findViewById(R.id.cbbutton)).setText(cbStartTime);
        else
            Toast.makeText(getApplicationContext(), R.string.emptyCB, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the whole panel from the two indices and makes them current. The five top buttons
     * are first reset to the main labels and listener, and the callback button is hidden. The
     * switch then shows the sub buttons for the chosen main index, or, for 6, overwrites the top
     * labels. A mainDispo outside 1..6 leaves every sub button as it was.
     */
    private void setDispo(int mainDispo, int subDispo) {
        lastMainDispoIdx = mainDispo;
        lastSubDispoIdx = subDispo;

        RadioButton rbDispo1, rbDispo2, rbDispo3, rbDispo4, rbDispo5;
        RadioButton rbDispo11, rbDispo12, rbDispo13, rbDispo14, rbDispo15;

        rbDispo1 = (RadioButton) findViewById(R.id.rbDispo1);
        rbDispo1.setText(DISPO1);
        rbDispo1.setOnClickListener(onMainDispoClick);

        rbDispo2 = (RadioButton) findViewById(R.id.rbDispo2);
        rbDispo2.setText(DISPO2);
        rbDispo2.setOnClickListener(onMainDispoClick);

        rbDispo3 = (RadioButton) findViewById(R.id.rbDispo3);
        rbDispo3.setText(DISPO3);
        rbDispo3.setOnClickListener(onMainDispoClick);

        rbDispo4 = (RadioButton) findViewById(R.id.rbDispo4);
        rbDispo4.setText(DISPO4);
        rbDispo4.setOnClickListener(onMainDispoClick);

        rbDispo5 = (RadioButton) findViewById(R.id.rbDispo5);
        rbDispo5.setText(DISPO5);
        rbDispo5.setOnClickListener(onMainDispoClick);
        // rbDispo5 is shown again here because Not Connected mode hides it.
        rbDispo5.setVisibility(View.VISIBLE);

        // Hidden by default; only the Callback case shows it again.
        Button cbButton = (Button) findViewById(R.id.cbbutton);
        cbButton.setVisibility(View.INVISIBLE);
        cbSelected = false;

        switch (lastMainDispoIdx) {
            case 1: //Won
                rbDispo11 = (RadioButton) findViewById(R.id.rbDispo11);
                rbDispo11.setText(DISPO11);
                rbDispo11.setOnClickListener(onSubDispoClick);
                rbDispo11.setVisibility(View.VISIBLE);

                rbDispo12 = (RadioButton) findViewById(R.id.rbDispo12);
                rbDispo12.setVisibility(View.INVISIBLE);
                rbDispo13 = (RadioButton) findViewById(R.id.rbDispo13);
                rbDispo13.setVisibility(View.INVISIBLE);
                rbDispo14 = (RadioButton) findViewById(R.id.rbDispo14);
                rbDispo14.setVisibility(View.INVISIBLE);
                rbDispo15 = (RadioButton) findViewById(R.id.rbDispo15);
                rbDispo15.setVisibility(View.INVISIBLE);
                break;

            case 2: //Callback
                rbDispo11 = (RadioButton) findViewById(R.id.rbDispo11);
                rbDispo11.setVisibility(View.INVISIBLE);
                rbDispo12 = (RadioButton) findViewById(R.id.rbDispo12);
                rbDispo12.setVisibility(View.INVISIBLE);
                rbDispo13 = (RadioButton) findViewById(R.id.rbDispo13);
                rbDispo13.setVisibility(View.INVISIBLE);
                rbDispo14 = (RadioButton) findViewById(R.id.rbDispo14);
                rbDispo14.setVisibility(View.INVISIBLE);
                rbDispo15 = (RadioButton) findViewById(R.id.rbDispo15);
                rbDispo15.setVisibility(View.INVISIBLE);

                cbButton = (Button) findViewById(R.id.cbbutton);
                //Enable call back time button
                cbButton.setVisibility(View.VISIBLE);
                cbButton.setOnClickListener(onCBClick);
                // The time is cleared so that one picked for an earlier choice cannot satisfy the
                // check in SaveLead. A new time must be picked after choosing Callback.
                appPreference.setCBStarttime("");
                cbSelected = true;
                break;

            case 3: //Duplicate
                rbDispo11 = (RadioButton) findViewById(R.id.rbDispo11);
                rbDispo11.setText(DISPO31);
                rbDispo11.setOnClickListener(onSubDispoClick);
                rbDispo11.setVisibility(View.VISIBLE);

                rbDispo12 = (RadioButton) findViewById(R.id.rbDispo12);
                rbDispo12.setVisibility(View.INVISIBLE);
                rbDispo13 = (RadioButton) findViewById(R.id.rbDispo13);
                rbDispo13.setVisibility(View.INVISIBLE);
                rbDispo14 = (RadioButton) findViewById(R.id.rbDispo14);
                rbDispo14.setVisibility(View.INVISIBLE);
                rbDispo15 = (RadioButton) findViewById(R.id.rbDispo15);
                rbDispo15.setVisibility(View.INVISIBLE);
                break;

            case 4: //Lost
                rbDispo11 = (RadioButton) findViewById(R.id.rbDispo11);
                rbDispo11.setText(DISPO41);
                rbDispo11.setOnClickListener(onSubDispoClick);
                rbDispo11.setVisibility(View.VISIBLE);

                rbDispo12 = (RadioButton) findViewById(R.id.rbDispo12);
                rbDispo12.setText(DISPO42);
                rbDispo12.setOnClickListener(onSubDispoClick);
                rbDispo12.setVisibility(View.VISIBLE);

                rbDispo13 = (RadioButton) findViewById(R.id.rbDispo13);
                rbDispo13.setText(DISPO43);
                rbDispo13.setOnClickListener(onSubDispoClick);
                rbDispo13.setVisibility(View.VISIBLE);

                rbDispo14 = (RadioButton) findViewById(R.id.rbDispo14);
                rbDispo14.setText(DISPO44);
                rbDispo14.setOnClickListener(onSubDispoClick);
                rbDispo14.setVisibility(View.VISIBLE);

                rbDispo15 = (RadioButton) findViewById(R.id.rbDispo15);
                rbDispo15.setText(DISPO45);
                rbDispo15.setOnClickListener(onSubDispoClick);
                rbDispo15.setVisibility(View.VISIBLE);
                break;

            case 5: //Other
                rbDispo11 = (RadioButton) findViewById(R.id.rbDispo11);
                rbDispo11.setText(DISPO51);
                rbDispo11.setOnClickListener(onSubDispoClick);
                rbDispo11.setVisibility(View.VISIBLE);

                rbDispo12 = (RadioButton) findViewById(R.id.rbDispo12);
                rbDispo12.setText(DISPO52);
                rbDispo12.setOnClickListener(onSubDispoClick);
                rbDispo12.setVisibility(View.VISIBLE);

                rbDispo13 = (RadioButton) findViewById(R.id.rbDispo13);
                rbDispo13.setText(DISPO53);
                rbDispo13.setOnClickListener(onSubDispoClick);
                rbDispo13.setVisibility(View.VISIBLE);

                rbDispo14 = (RadioButton) findViewById(R.id.rbDispo14);
                rbDispo14.setText(DISPO54);
                rbDispo14.setOnClickListener(onSubDispoClick);
                rbDispo14.setVisibility(View.VISIBLE);

                rbDispo15 = (RadioButton) findViewById(R.id.rbDispo15);
                rbDispo15.setVisibility(View.INVISIBLE);
                break;

            // The top four buttons now carry Ringing through Switch Off. rbDispo5 and all sub
            // buttons are hidden, because the reason is taken from the top group.
            case 6: //Not Connected
                rbDispo1.setText(DISPO61);
                rbDispo1.setOnClickListener(onMainDispoClick);

                rbDispo2.setText(DISPO62);
                rbDispo2.setOnClickListener(onMainDispoClick);
                rbDispo2.setVisibility(View.VISIBLE);

                rbDispo3.setText(DISPO63);
                rbDispo3.setOnClickListener(onMainDispoClick);
                rbDispo3.setVisibility(View.VISIBLE);

                rbDispo4.setText(DISPO64);
                rbDispo4.setOnClickListener(onMainDispoClick);
                rbDispo4.setVisibility(View.VISIBLE);


                rbDispo5 = (RadioButton) findViewById(R.id.rbDispo5);
                rbDispo5.setVisibility(View.INVISIBLE);
                rbDispo11 = (RadioButton) findViewById(R.id.rbDispo11);
                rbDispo11.setVisibility(View.INVISIBLE);
                rbDispo12 = (RadioButton) findViewById(R.id.rbDispo12);
                rbDispo12.setVisibility(View.INVISIBLE);
                rbDispo13 = (RadioButton) findViewById(R.id.rbDispo13);
                rbDispo13.setVisibility(View.INVISIBLE);
                rbDispo14 = (RadioButton) findViewById(R.id.rbDispo14);
                rbDispo14.setVisibility(View.INVISIBLE);
                rbDispo15 = (RadioButton) findViewById(R.id.rbDispo15);
                rbDispo15.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposition);
        appPreference = AppPreference.getInstance(this);

        // Comments already held in preferences are filled in so the agent can edit them before
        // saving.
        EditText text = (EditText) findViewById(R.id.dcomments);
        String dComments = appPreference.getDialComments() ;
        if (dComments != null)
            text.setText(dComments, TextView.BufferType.EDITABLE);

        Button cButton = (Button) findViewById(R.id.cbutton);
        if (cButton != null) {
            cButton.setOnClickListener(onConnected);
        }

        Button ncbutton = (Button) findViewById(R.id.ncbutton);
        if (ncbutton != null) {
            ncbutton.setOnClickListener(onNotConnected);
        }

        Button savebutton = (Button) findViewById(R.id.savebutton);
        if (savebutton != null) {
            savebutton.setOnClickListener(SaveLead);
        }

        // A missing stored value is treated as not connected.
        connected = appPreference.getDialConnected();
        if (connected == null)
            connected = false;

        if (connected)
            setDispo(1, 1);
        else
            setDispo(6, 1);

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen. The dialog's only button just
        // dismisses it, which leaves Save as the only way to finish.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Please press 'Save' to go back")
                .setPositiveButton(android.R.string.yes, null)
                .create()
                .show();
    }
}
