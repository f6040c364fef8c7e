/*
 * Lets the user record a disposition for the call that just ended and saves it as a lead. The
 * screen has two radio groups. setDispo relabels, shows or hides the main group's buttons, and
 * fills the sub group with the choices for the chosen main. Click handlers keep the 1-based
 * lastMainDispoIdx and lastSubDispoIdx, and SaveLead combines them into a two-digit code, stores
 * the lead with call details read from AppPreference, updates stats and finishes. The Connected
 * and Not Connected buttons switch modes through setDispo(1,1) and setDispo(6,1), and the callback
 * choice launches setCBTime and reads the chosen time back from preferences in onActivityResult.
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

public class DispositionManual extends AppCompatActivity {

    /**
     * Whether the call counts as connected. It starts from the stored dial flag, the two mode
     * buttons flip it, and on save it picks the connection code and the stats path.
     */
    private Boolean connected;
    /**
     * 1-based index of the main choice. The value 6 marks not-connected mode, where the main
     * group's buttons stand for sub choices instead.
     */
    private int lastMainDispoIdx=1;
    /**
     * 1-based index of the sub choice; the saved code is main*10 + sub.
     */
    private int lastSubDispoIdx=1;

	private AppPreference appPreference;

	/**
	 * The digits after DISPO give the main index and then the sub position where setDispo shows
	 * the label, which also matches the saved code. For example, DISPO43 sits in the third sub
	 * slot under LOST (main 4) and saves as 43.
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
	 * True only while the callback main choice is drawn; every setDispo call first clears it.
	 */
	private boolean cbSelected=false;
	private int mainDispo;
	private int subDispo;

	/**
	 * Ignores the request and result codes. onCBClick clears the stored callback time before
	 * launching setCBTime, so a non-empty value here means a time was stored, and it becomes the
	 * button's label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String cbtime= appPreference.getCBStarttime();
		if (!cbtime.isEmpty()) {
			((Button) findViewById(R.id.cbbutton)).setText(cbtime);
		}
		else Toast.makeText(getApplicationContext(),R.string.emptyCB,Toast.LENGTH_LONG).show();
	}

	private View.OnClickListener onMainDispoClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The index comes from the group's checked button, not from v, so each child's
            // position within radioGroup1 defines the code; reordering the layout changes the
            // saved codes.
            RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
            View RB = rg.findViewById(rg.getCheckedRadioButtonId());
            int currentDispoIdx = rg.indexOfChild(RB) + 1;
            // In Not Connected mode the first-level buttons only change the sub disposition
            if (lastMainDispoIdx==6) {
                // For example, tapping the fourth button (Switch Off) leaves main at 6 and sets
                // sub to 4, giving code 64.
                lastSubDispoIdx = currentDispoIdx;
            }
            else
                if (currentDispoIdx != lastMainDispoIdx) {
                    lastMainDispoIdx = currentDispoIdx;
                    // Redrawing resets the sub index to whatever is passed here: the first sub
                    // choice of the new main.
                    setDispo(lastMainDispoIdx, 1);
                }

        }
    };
	private View.OnClickListener onSubDispoClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Same positional lookup as the main handler, but in radioGroup2, so the first sub
			// button maps to 1.
			RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup2);
			View RB = rg.findViewById(rg.getCheckedRadioButtonId());
			int currentSubDispoIdx=rg.indexOfChild(RB) + 1;

			if (currentSubDispoIdx!=lastSubDispoIdx)
				lastSubDispoIdx=currentSubDispoIdx;

		}
	};

    private View.OnClickListener onCBClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared first so that onActivityResult and the save check see an empty time unless
            // setCBTime stores a new one.
            appPreference.setCBStarttime("");
            Intent i = new Intent(getApplicationContext(), setCBTime.class);
            startActivityForResult(i, 0);
        }
    };
	/**
	 * Redraws both groups for one main choice and resets the tracked indexes to the given values.
	 * It is called on create, on mode switches and whenever a different main choice is tapped in
	 * connected mode.
	 */
	private void setDispo(int mainDisposition, int subDisposition) {

		// The indexes are set before drawing so they match the defaults shown. The radio check
		// state is not touched here, so only later clicks update the indexes.
		lastMainDispoIdx=mainDisposition;
		lastSubDispoIdx=subDisposition;

        // Main labels and listeners are reset on every call because case 6 overwrites the first
        // four labels; without this, switching back to connected would keep the not-connected
        // texts.
        RadioButton rb=(RadioButton) findViewById(R.id.rbDispo1);
		rb.setText(DISPO1);
        rb.setOnClickListener(onMainDispoClick);

        rb=(RadioButton) findViewById(R.id.rbDispo2);
        rb.setText(DISPO2);
        rb.setOnClickListener(onMainDispoClick);

        rb=(RadioButton) findViewById(R.id.rbDispo3);
        rb.setText(DISPO3);
        rb.setOnClickListener(onMainDispoClick);

        rb=(RadioButton) findViewById(R.id.rbDispo4);
        rb.setText(DISPO4);
        rb.setOnClickListener(onMainDispoClick);

        rb=(RadioButton) findViewById(R.id.rbDispo5);
        rb.setText(DISPO5);
        rb.setOnClickListener(onMainDispoClick);
        // OTHER is hidden, so connected mode shows four main choices.
        rb.setVisibility(View.INVISIBLE);

        // Hide unwanted Main RadioButtons
        rb=(RadioButton) findViewById(R.id.rbDispo6);
        rb.setText(DISPO5);
        rb.setOnClickListener(onMainDispoClick);
        rb.setVisibility(View.INVISIBLE);
        rb=(RadioButton) findViewById(R.id.rbDispo7);
        rb.setText(DISPO5);
        rb.setOnClickListener(onMainDispoClick);
        rb.setVisibility(View.INVISIBLE);
        rb=(RadioButton) findViewById(R.id.rbDispo8);
        rb.setText(DISPO5);
        rb.setOnClickListener(onMainDispoClick);
        rb.setVisibility(View.INVISIBLE);
        rb=(RadioButton) findViewById(R.id.rbDispo9);
        rb.setText(DISPO5);
        rb.setOnClickListener(onMainDispoClick);
        rb.setVisibility(View.INVISIBLE);
        rb=(RadioButton) findViewById(R.id.rbDispo10);
        rb.setText(DISPO5);
        rb.setOnClickListener(onMainDispoClick);
        rb.setVisibility(View.INVISIBLE);

        // Hide Callback button
        Button cb=(Button)findViewById(R.id.cbbutton);
        // Hidden by default; only the callback case shows it again.
        cb.setVisibility(View.INVISIBLE);
        cbSelected=false;
		
		// Each case fills the sub slots rbDispo11 to rbDispo15 for its main choice and hides the
		// unused ones. A value outside 1 to 6 changes nothing beyond the resets above.
		switch (mainDisposition) {
            case 1: // Closed (WON)
                rb=(RadioButton) findViewById(R.id.rbDispo11);
                rb.setText(DISPO11);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo12);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo13);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo14);
                rb.setVisibility(View.INVISIBLE);
	            rb=(RadioButton) findViewById(R.id.rbDispo15);
	            rb.setVisibility(View.INVISIBLE);

	            break;
			// Callback has no sub choices. Its code is 21 from the default sub index 1, and the
			// time comes from the callback button instead.
			case 2: // CallBacks

                rb=(RadioButton) findViewById(R.id.rbDispo11);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo12);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo13);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo14);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo15);
                rb.setVisibility(View.INVISIBLE);

                cb=(Button) findViewById(R.id.cbbutton);
                cb.setVisibility(View.VISIBLE);
                cb.setOnClickListener(onCBClick);
                // Cleared so that a time left from an earlier call cannot pass the save check for
                // code 21.
                appPreference.setCBStarttime("");
                cbSelected=true;
                break;
            case 3: // Duplicate
                rb=(RadioButton) findViewById(R.id.rbDispo11);
                rb.setText(DISPO31);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo12);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo13);
                rb.setVisibility(View.INVISIBLE);
                rb=(RadioButton) findViewById(R.id.rbDispo14);
                rb.setVisibility(View.INVISIBLE);
	            rb=(RadioButton) findViewById(R.id.rbDispo15);
	            rb.setVisibility(View.INVISIBLE);
                break;
            case 4: // LOST
                rb=(RadioButton) findViewById(R.id.rbDispo11);
                rb.setText(DISPO41);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo12);
                rb.setText(DISPO42);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo13);
                rb.setText(DISPO43);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo14);
                rb.setText(DISPO44);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

	            rb=(RadioButton) findViewById(R.id.rbDispo15);
	            rb.setText(DISPO45);
	            rb.setOnClickListener(onSubDispoClick);
	            rb.setVisibility(View.VISIBLE);
                break;
            case 5: // OTHER
                rb=(RadioButton) findViewById(R.id.rbDispo11);
                rb.setText(DISPO51);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo12);
                rb.setText(DISPO52);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo13);
                rb.setText(DISPO53);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

                rb=(RadioButton) findViewById(R.id.rbDispo14);
                rb.setText(DISPO54);
                rb.setOnClickListener(onSubDispoClick);
                rb.setVisibility(View.VISIBLE);

	            rb=(RadioButton) findViewById(R.id.rbDispo15);
	            rb.setVisibility(View.INVISIBLE);

                break;
	        case 6: // Not Connected
		        // relabel main dispos with the not-connected outcomes
		        rb=(RadioButton) findViewById(R.id.rbDispo1);
		        rb.setText(DISPO61);
		        rb.setOnClickListener(onMainDispoClick);

		        rb=(RadioButton) findViewById(R.id.rbDispo2);
		        rb.setText(DISPO62);
		        rb.setOnClickListener(onMainDispoClick);
		        rb.setVisibility(View.VISIBLE);

		        rb=(RadioButton) findViewById(R.id.rbDispo3);
		        rb.setText(DISPO63);
		        rb.setOnClickListener(onMainDispoClick);
		        rb.setVisibility(View.VISIBLE);

		        rb=(RadioButton) findViewById(R.id.rbDispo4);
		        rb.setText(DISPO64);
		        rb.setOnClickListener(onMainDispoClick);
		        rb.setVisibility(View.VISIBLE);

		        rb=(RadioButton) findViewById(R.id.rbDispo5);
		        rb.setVisibility(View.INVISIBLE);

		        // The sub group stays empty here because the outcome is picked in the main group
		        // and saved as 61 to 64.
		        rb=(RadioButton) findViewById(R.id.rbDispo11);
		        rb.setVisibility(View.INVISIBLE);
		        rb=(RadioButton) findViewById(R.id.rbDispo12);
		        rb.setVisibility(View.INVISIBLE);
		        rb=(RadioButton) findViewById(R.id.rbDispo13);
		        rb.setVisibility(View.INVISIBLE);
		        rb=(RadioButton) findViewById(R.id.rbDispo14);
		        rb.setVisibility(View.INVISIBLE);

		        rb=(RadioButton) findViewById(R.id.rbDispo15);
		        rb.setVisibility(View.INVISIBLE);

		        break;
		}
	}

    /**
     * Restores any saved comments, wires the mode and save buttons, then draws the screen for the
     * stored connected flag. setDispo uses appPreference, so it must run after getInstance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposition_manual);

		appPreference = AppPreference.getInstance(this);

        // Display the comments, if already saved
        EditText et= (EditText)findViewById(R.id.dcomments);
        String comments= appPreference.getDialComments();
        if (comments!=null) et.setText(comments,TextView.BufferType.EDITABLE);

        Button cb=(Button)findViewById(R.id.cbutton);
        // The null checks let a layout without these buttons still load.
        if (cb!=null) cb.setOnClickListener(onConnected);
        cb=(Button)findViewById(R.id.ncbutton);
        if (cb!=null)
            cb.setOnClickListener(onNotConnected);
        cb=(Button)findViewById(R.id.savebutton);
        if (cb!=null) cb.setOnClickListener(SaveLead);

        connected= appPreference.getDialConnected();
        // A missing stored flag counts as not connected.
        if (connected==null) connected=false;
		if (connected) setDispo(1,1);
		else setDispo(6,1);
	}

	/**
	 * Shows a dialog without calling the superclass, so Back never leaves the screen; Save leaves
	 * it through finish.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Really Exit?").
				setMessage("Please press 'Save' to go back")
				.setPositiveButton(android.R.string.yes, null)
				.create()
				.show();
	}

    /**
     * Switches to connected mode and resets the selection to WON / CLOSED, code 11.
     */
    private View.OnClickListener onConnected=new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            connected = true;
	        setDispo(1,1);

        }
    };

    /**
     * Switches to not-connected mode with Ringing as the default, code 61.
     */
    private View.OnClickListener onNotConnected=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connected = false;
	        setDispo(6,1);
        }
    };

    private View.OnClickListener SaveLead=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // For example, main LOST (4) with sub Plan Issue (4) gives 44, and not-connected
            // Ringing gives 6*10+1 = 61.
            Integer disposition= lastMainDispoIdx*10 + lastSubDispoIdx;
            // Check CB , if that is selected
            if (disposition ==21)
                if (appPreference.getCBStarttime().isEmpty())
                {
                    // Only code 21, the callback choice, needs a time. Returning here keeps the
                    // screen open and stores nothing.
                    Toast.makeText(getApplicationContext(),"Callback time cannot be empty",Toast.LENGTH_LONG).show();
                    return;
                }

			// Read comments from the EditText and store them in the preferences
			EditText ec= (EditText)findViewById(R.id.dcomments);
			String devcomments= ec.getText().toString();

			// Stored before the insert because the insert reads the comments back from
			// preferences.
			appPreference.setDialComments(devcomments);

            // The value passed after the 1 is LEAD_CONNECTED (1) or LEAD_NOTCONNECTED (2), the
            // same codes used for the stats update below.
            Common.dbManager.insertContact(-1, -1,
		            appPreference.getDialCampaign(),
		            appPreference.getDialUserName(),
		            appPreference.getDialNumber(),
		            appPreference.getDialComments(),
		            appPreference.getDialStarttime(),
		            appPreference.getDialDuration(),
                    1,
                    connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED,
                    disposition,
                    Common.SYNC_WAIT_UPLOAD,
		            appPreference.getDialInfo1(),
		            appPreference.getDialInfo2(),
		            appPreference.getDialInfo3(),
		            appPreference.getDialInfo4(),
		            appPreference.getCallDirection());

            // Upload this lead immediately to server
            if (Common.isInternetConnected(getApplicationContext()))
                new SrvrUploadLeads().execute(0);

            // The first argument to updateStats follows the connected and not-connected codes used
            // in the insert above.
            if (connected) {
	            Common.updateStats(1, 1, disposition);
	            // Only connected calls send the USER_DISPO event, which carries the stored call
	            // duration as text.
	            Common.saveandUploadEvent(getApplicationContext(),Common.USER_DISPO, appPreference.getDialDuration().toString());
            }
            else Common.updateStats(2, 1, disposition);

            // Closes the screen only after the lead is stored and the stats are updated; the
            // validation return above skips this.
            finish();
        }
    };
}
