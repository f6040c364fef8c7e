/*
 * Lets the user pick one of the names in Common.campaigns, shown as one radio button per entry. On
 * confirm, the chosen button's index picks the matching entries from the parallel lists
 * campaignOutgoingRecording, campaignIncomingRecording, campaignAutodial and campaignMaskNumber,
 * and these are stored in AppPreference together with the name. It then records a campaign event,
 * starts a disposition fetch, registers a phone-state receiver and opens the screen for the
 * campaign mode. With no campaigns it records a logout event, and the button becomes an Exit
 * button.
 */
package com.velvoro.astdialplus.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.services.CallBcReceiver;
import com.velvoro.astdialplus.services.SrvrGetDisposition;
import com.velvoro.astdialplus.services.SrvrUploadEvents;

public class CampaignSelection extends AppCompatActivity {
    ActionBar actionBar;

    /**
     * Assigned only in the click handler, from the application context.
     */
    private static AppPreference appPreference;
    /**
     * True only when the campaign list was empty at creation; it makes the button end the process
     * instead of reading a selection.
     */
    private boolean WaitforEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_selection);
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#800080")));
        // Empty campaign list: the user is told, a logout event is saved, and an upload is tried
        // if the device is online.
        if (Common.campaigns.size() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.nocampaigns, Toast.LENGTH_LONG).show();
            WaitforEnd = true;
            Common.saveandUploadEvent(this, Common.USER_LOGOUT, "");

            if (Common.isInternetConnected(this))
                new SrvrUploadEvents(Common.dbManager).execute();
        }
        RadioGroup rg = findViewById(R.id.rgCampaign);
        int i = 0;
        while (i < Common.campaigns.size()) {
            String value = Common.campaigns.get(i);
            RadioButton rdbtn = new RadioButton(this);
            rdbtn.setText(value);
            // The id equals the list index, so button i lines up with entry i of every parallel
            // campaign list.
            rdbtn.setId(i); //identification purpose ::
            rg.addView(rdbtn, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            i++;
        }

        Button btn = findViewById(R.id.button);
        if (btn != null)
            btn.setOnClickListener(onOkClick);

        // The button that would confirm a campaign becomes an exit button when there is nothing to
        // choose.
        if (WaitforEnd){
            btn.setText("Exit");
        } else if (Common.campaigns.size()<=0) {
            Intent intent = new Intent(getApplicationContext(), DialManualActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Item " + item + " is selected", Toast.LENGTH_LONG).show();
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener onOkClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RadioGroup rg = findViewById(R.id.rgCampaign);
            Intent intent;
            // In the no-campaign case the click ends the activity and the process, and no
            // selection is read.
            if (WaitforEnd){
                finish();
                System.exit(-1);
            }
            // get selected radio button from radioGroup
            int selectedId = rg.getCheckedRadioButtonId();
            // find the radiobutton by returned id
            RadioButton radioButton = rg.findViewById(selectedId);
            // With nothing checked, getCheckedRadioButtonId gives -1, findViewById then finds no
            // view, and indexOfChild of that is -1, so this one test catches a missing selection.
            int idx = rg.indexOfChild(radioButton);
            if (idx == -1) {
                Toast.makeText(getApplicationContext(), R.string.nocampselected, Toast.LENGTH_LONG).show();
                return;
            }
            RadioButton r = (RadioButton) rg.getChildAt(idx);
            String selectedtext = r.getText().toString();

            appPreference = AppPreference.getInstance(getApplicationContext());
            appPreference.setDialCampaign(selectedtext);
            // idx reads each parallel list; every list needs at least as many entries as
            // Common.campaigns, or get throws. For example, choosing the second button gives idx 1
            // and reads element 1 of all four lists.
            Boolean outgoingRecording = Common.campaignOutgoingRecording.get(idx);
            appPreference.setOutgoingRecording(outgoingRecording);
            Boolean incomingRecording = Common.campaignIncomingRecording.get(idx);
            appPreference.setIncomingRecording(incomingRecording);
            Integer campaignMode = Common.campaignAutodial.get(idx);
            appPreference.setCampaignMode(campaignMode);
            Boolean maskNumber = Common.campaignMaskNumber.get(idx);
            appPreference.setMaskNumber(maskNumber);

            // The campaign name is read back from the preferences, so the event carries the value
            // just stored.
            Common.saveandUploadEvent(getApplicationContext(), Common.USER_CAMP, appPreference.getDialCampaign());
            // The dispositions fetch gets the preferences, which by now hold the new campaign
            // settings.
            SrvrGetDisposition getDispositions = new SrvrGetDisposition(appPreference);
            getDispositions.execute();

            finish();
            CallBcReceiver callReceiver = new CallBcReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // The phone-state receiver is registered on each confirm, after finish has already
            // been called on this activity, so it goes on the application, which outlives it.
            getApplicationContext().registerReceiver(callReceiver, intentFilter);
            // Mode 2 opens DialManualActivity and mode 4 opens IncomingActivity, both with the
            // dial-screen flag set to false; any other value opens Dial with the flag set to true.
            switch (campaignMode) {
                case 2:
                    appPreference.setDialScreenActive(false);
                    intent = new Intent(getApplicationContext(), DialManualActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    appPreference.setDialScreenActive(false);
                    intent = new Intent(getApplicationContext(), IncomingActivity.class);
                    startActivity(intent);
                    break;
                default:
                    appPreference.setDialScreenActive(true);
                    intent = new Intent(getApplicationContext(), Dial.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
