/*
 * Lets the agent pick a disposition for the call that just ended and records it against the
 * current lead. onCreate reads the connected flag from AppPreference and renders either
 * Common.cdispo or Common.ncdispo through setDispo. setDispo runs again whenever the main choice,
 * the sub choice or the connected state changes, and it keeps the chosen codes and the callback
 * requirement in fields. SaveLead then writes the contact status through Common.dbManager, starts
 * an upload when online, updates stats, sets the next-lead state and finishes; an empty list does
 * the same at once with code 0. A back press only shows a dialog, so saving is the way to leave.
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

public class DispositionDynamic extends AppCompatActivity {
	
    /**
     * Sixty is the number of main buttons, rbDispo1 to rbDispo60, and list entries past that are
     * not shown; the sub limit of five matches rbDispo111 to rbDispo115.
     */
    private final int MAX_DISPO_CNT = 60;
    private final int MAX_SUBDISPO_CNT = 5;
	/**
	 * Positions of the selected main and sub entries in the current list, not disposition codes.
	 * onCreate and the connect buttons set both to 0 through setDispo, so the initial 1 is
	 * replaced before the first render.
	 */
	private int lastMainDispoIdx = 1;
	private int lastSubDispoIdx = 1;
	/**
	 * Codes of the selected sub and main entries, filled by setDispo; SaveLead stores the sub code
	 * when it is non-zero and the main code otherwise.
	 */
	private int lastsubDispoCode;
	private int lastMainDispoCode;
	private AppPreference appPreference;
	/**
	 * Boxed because the preference read in onCreate can return null, which is turned into false.
	 * It chooses between the connected and not-connected lists, and it decides the status and
	 * stats written on save.
	 */
	private Boolean connected = true;
	/**
	 * True when the selected main or sub entry has its callback flag set to 1; SaveLead then
	 * refuses to save until a callback start time is stored.
	 */
	private boolean cbSelected = false;


	/**
	 * Runs when the callback-time screen opened by onCBClick returns. The request and result codes
	 * are ignored and only the stored start time decides the outcome: it becomes the callback
	 * button's label, or a toast appears if it is still empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String cbStartTime = appPreference.getCBStarttime();
		if (!cbStartTime.isEmpty()) {
            Button cbButton = (Button) findViewById(R.id.cbbutton);
			cbButton.setText(cbStartTime);
		}else {
            Toast toast = Toast.makeText(getApplicationContext(),R.string.emptyCB, Toast.LENGTH_LONG);
            toast.show();
        }
	}

	/**
	 * Redraws the whole choice from scratch: every main and sub button and the callback button are
	 * hidden first, then the buttons for the given list are filled in and shown. On the way it
	 * records the code of the entry at mainDispo and of its sub entry at subDispoIdx, so the
	 * fields that SaveLead reads always match the last render. Only visibility, text and listeners
	 * are set here, not the checked state.
	 */
	private void setDispo(int mainDispo, int subDispoIdx, ArrayList<Dispo> dispos) {
		lastMainDispoIdx = mainDispo;
		lastSubDispoIdx = subDispoIdx;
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
		((RadioButton) findViewById(R.id.rbDispo16)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo17)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo18)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo19)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo20)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo21)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo22)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo23)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo24)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo25)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo26)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo27)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo28)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo29)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo30)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo31)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo32)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo33)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo34)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo35)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo36)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo37)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo38)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo39)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo40)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo41)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo42)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo43)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo44)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo45)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo46)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo47)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo48)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo49)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo50)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo51)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo52)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo53)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo54)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo55)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo56)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo57)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo58)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo59)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo60)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo111)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo112)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo113)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo114)).setVisibility(View.INVISIBLE);
		((RadioButton) findViewById(R.id.rbDispo115)).setVisibility(View.INVISIBLE);
        // Hidden, and cbSelected cleared, on every render so that a callback requirement from the
        // previous selection does not carry over; the loops below turn it back on only for a
        // flagged selection.
        Button cbButton= (Button) findViewById(R.id.cbbutton);
        cbButton.setVisibility(View.INVISIBLE);
        cbSelected = false;
		// With nothing to choose from, the lead is closed at once, in the same steps as SaveLead:
		// the status is recorded with disposition code 0, an upload starts if online, stats are
		// updated and the next lead is requested.
		if (dispos.size() <= 0) {
			//No Dispositions
			Toast toast = Toast.makeText(
					this,
					"No Dispositions available. Please contact Administrator",
					Toast.LENGTH_LONG);
			toast.show();
			String comments = ((EditText) findViewById(R.id.dcomments))
					.getText().toString();
			Common.dbManager.updateContactStatus(
					appPreference.getDialServerID(),
					appPreference.getDialDialid(), comments,
					appPreference.getDialStarttime(),
					appPreference.getDialDuration(), 1,
					connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, 0, appPreference.getDialInfo1(),
					appPreference.getDialInfo2(), appPreference.getDialInfo3(),
					appPreference.getDialInfo4(), appPreference.getCallDirection());
			// The upload starts only when a connection is present; otherwise nothing is sent from
			// here and the status rests with what updateContactStatus recorded.
			if (Common.isInternetConnected(this)) {
				new SrvrUploadLeads().execute(0);
			}
			// Stats are recorded as 1 for connected and 2 for not connected, matching the status
			// value connected ? LEAD_CONNECTED : LEAD_NOTCONNECTED passed to updateContactStatus above.
			if (this.connected) {
				Common.updateStats(1, 1, 0);
				Common.saveandUploadEvent(this, Common.USER_DISPO, appPreference.getDialDuration().toString());
			} else {
				Common.updateStats(2, 1, 0);
			}
			// Stores GET_NEXTLEAD as the next-lead state before the screen closes, the same
			// hand-off SaveLead makes.
			appPreference.setNextLead(Common.GET_NEXTLEAD);
			finish();
			return;
		}

		// Entry i goes to button rbDispo(i+1), so entry 0 goes to rbDispo1 and entry 59 to
		// rbDispo60. The break at MAX_DISPO_CNT keeps i inside the switch cases, so the rbDispo1
		// default below is always overwritten.
		for (int i = 0; i < dispos.size(); i++) {
			if (i >= MAX_DISPO_CNT)
				break;
			Dispo dispo = dispos.get(i);
			RadioButton dispoButton = (RadioButton) findViewById(R.id.rbDispo1);
			switch (i) {
			case 0:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo1);
				break;
			case 1:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo2);
				break;
			case 2:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo3);
				break;
			case 3:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo4);
				break;
			case 4:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo5);
				break;
			case 5:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo6);
				break;
			case 6:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo7);
				break;
			case 7:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo8);
				break;
			case 8:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo9);
				break;
			case 9:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo10);
				break;
			case 10:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo11);
				break;
			case 11:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo12);
				break;
			case 12:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo13);
				break;
			case 13:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo14);
				break;
			case 14:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo15);
				break;
			case 15:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo16);
				break;
			case 16:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo17);
				break;
			case 17:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo18);
				break;
			case 18:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo19);
				break;
			case 19:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo20);
				break;
			case 20:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo21);
				break;
			case 21:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo22);
				break;
			case 22:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo23);
				break;
			case 23:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo24);
				break;
			case 24:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo25);
				break;
			case 25:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo26);
				break;
			case 26:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo27);
				break;
			case 27:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo28);
				break;
			case 28:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo29);
				break;
			case 29:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo30);
				break;
			case 30:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo31);
				break;
			case 31:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo32);
				break;
			case 32:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo33);
				break;
			case 33:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo34);
				break;
			case 34:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo35);
				break;
			case 35:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo36);
				break;
			case 36:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo37);
				break;
			case 37:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo38);
				break;
			case 38:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo39);
				break;
			case 39:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo40);
				break;
			case 40:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo41);
				break;
			case 41:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo42);
				break;
			case 42:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo43);
				break;
			case 43:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo44);
				break;
			case 44:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo45);
				break;
			case 45:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo46);
				break;
			case 46:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo47);
				break;
			case 47:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo48);
				break;
			case 48:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo49);
				break;
			case 49:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo50);
				break;
			case 50:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo51);
				break;
			case 51:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo52);
				break;
			case 52:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo53);
				break;
			case 53:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo54);
				break;
			case 54:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo55);
				break;
			case 55:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo56);
				break;
			case 56:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo57);
				break;
			case 57:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo58);
				break;
			case 58:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo59);
				break;
			case 59:
				dispoButton = (RadioButton) findViewById(R.id.rbDispo60);
				break;
			}
			dispoButton.setText(dispo.getDisponame());
			// All shown main buttons share one listener, which works out the choice from the
			// group's checked child rather than from the clicked view.
			dispoButton.setOnClickListener(onMainDispoClick);
			dispoButton.setVisibility(View.VISIBLE);
			// Only the entry at the selected position sets the main code and may turn on the
			// callback button. A selection with the callback flag clears the stored start time, so
			// a time picked earlier must be picked again after each redraw with that selection.
			if (i == lastMainDispoIdx) {
				lastMainDispoCode = dispo.getDispocode();
				if (dispo.getDispocallback() == 1) {
					Button cbutton = (Button) findViewById(R.id.cbbutton);
					cbutton.setVisibility(View.VISIBLE);
					cbutton.setOnClickListener(onCBClick);
					cbSelected = true;
					appPreference.setCBStarttime("");
				}
			}
		}
		
		
		// Sub entries come from the selected main entry, so changing the main choice replaces the
		// whole sub list.
		Dispo disps = dispos.get(lastMainDispoIdx);
		// Reset so that SaveLead falls back to the main code when the new main entry has fewer sub
		// entries than lastSubDispoIdx, or none. For example, if sub position 3 is kept from an
		// earlier choice and the new main entry has two sub entries, no loop pass matches, this
		// stays 0 and the main code is saved.
		lastsubDispoCode = 0;
		if (disps != null) {
			ArrayList<Dispo> subDispos = disps.getSubDispo();
			for (int i = 0; i < subDispos.size(); i++) {
				// The cap of 5 matches the five sub buttons rbDispo111..rbDispo115.
				if (i >= MAX_SUBDISPO_CNT)
					break;
				Dispo subDispo = subDispos.get(i);
				RadioButton dispoButton = (RadioButton) findViewById(R.id.rbDispo111);
				switch (i) {
				case 0:
					dispoButton = (RadioButton) findViewById(R.id.rbDispo111);
					break;
				case 1:
					dispoButton = (RadioButton) findViewById(R.id.rbDispo112);
					break;
				case 2:
					dispoButton = (RadioButton) findViewById(R.id.rbDispo113);
					break;
				case 3:
					dispoButton = (RadioButton) findViewById(R.id.rbDispo114);
					break;
				case 4:
					dispoButton = (RadioButton) findViewById(R.id.rbDispo115);
					break;
				}
				dispoButton.setText(subDispo.getDisponame());
				dispoButton.setOnClickListener(onSubDispoClick);
				dispoButton.setVisibility(View.VISIBLE);
				// Matched the same way as in the main loop: the sub entry at the selected position
				// supplies the code, and it can require a callback even when the main entry does
				// not.
				if (i == lastSubDispoIdx) {
					lastsubDispoCode = subDispo.getDispocode();
					if (subDispo.getDispocallback() == 1) {
						Button cbutton = (Button) findViewById(R.id.cbbutton);
						cbutton.setVisibility(View.VISIBLE);
						cbutton.setOnClickListener(onCBClick);
						cbSelected = true;
						appPreference.setCBStarttime("");
                    }
				}
			}
				
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disposition);
		// Must be set before anything below, since setDispo and every listener read the dialled
		// call's data through it.
		appPreference = AppPreference.getInstance(this);
		
		// Fill default comments
		EditText dcomments = ((EditText) findViewById(R.id.dcomments));
		// Comments stored for the dialled call are filled in but stay editable; the box text is
		// read back when the lead is saved.
		String comments = appPreference.getDialComments();
		if (comments != null) {
			dcomments.setText(comments, TextView.BufferType.EDITABLE);
		}
		// Set up the buttons
		Button connectButton = this.findViewById(R.id.cbutton);
		// Each button is wired only if the layout contains it, so a layout without a connect,
		// not-connect or save button still opens.
		if (connectButton != null)
			connectButton
					.setOnClickListener(onConnected);
		Button notconnectbutton = this.findViewById(R.id.ncbutton);
		if (notconnectbutton != null)
			notconnectbutton
					.setOnClickListener(onNotConnected);
		Button saveButton = this.findViewById(R.id.savebutton);
		if (saveButton != null) {
			saveButton.setOnClickListener(SaveLead);
		}
		connected = appPreference.getDialConnected();
		if (connected == null){
            connected = false;
        }
		// The first render always selects position 0 of the list that matches the call outcome, so
		// the first entry's code is saved if the agent picks nothing.
		if (connected) {
			setDispo(0, 0, Common.cdispo);
		} else {
			setDispo(0, 0, Common.ncdispo);
		}
		
	}

	/**
	 * Takes the selected position as the checked button's child index in radioGroup1 and uses it
	 * directly as an index into the dispo list, so the buttons must sit in that group in list
	 * order. It redraws only when the position changes, and it keeps the current sub position
	 * rather than resetting it.
	 */
	private View.OnClickListener onMainDispoClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup
					.getCheckedRadioButtonId()));
			if (index != lastMainDispoIdx) {
				lastMainDispoIdx = index;
				if (connected) {
					setDispo(lastMainDispoIdx, lastSubDispoIdx,
							Common.cdispo);
				} else {
					setDispo(lastMainDispoIdx, lastSubDispoIdx,
							Common.ncdispo);
				}

			}
		}
	};

	/**
	 * Works like the main listener but over radioGroup2 and the five sub buttons, and it keeps the
	 * current main position.
	 */
	private View.OnClickListener onSubDispoClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup2);
			int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup
					.getCheckedRadioButtonId()));
			if (index != lastSubDispoIdx) {
				lastSubDispoIdx = index;
				if (connected) {
					setDispo(lastMainDispoIdx, lastSubDispoIdx,
							Common.cdispo);
				} else {
					setDispo(lastMainDispoIdx, lastSubDispoIdx,
							Common.ncdispo);
				}

			}
		}
	};

	/**
	 * Opens the callback-time screen with request code 0; onActivityResult then reads the time
	 * that screen stored in preferences.
	 */
	private View.OnClickListener onCBClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), setCBTime.class);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener onConnected = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Changes the flag that SaveLead uses for the status and stats, not only the list on
			// screen.
			connected = true;
			// Switching connected state changes the list in use, so the selection goes back to
			// index 0 in the new list, with no button left checked.
			((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
			((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
			setDispo(0, 0, Common.cdispo);

		}

	};

	private View.OnClickListener onNotConnected = new View.OnClickListener() {
		
		public void onClick(View view) {
			// Mirror of onConnected for the not-connected list, again starting from position 0
			// with nothing checked.
			connected = false;
			((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
			((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
			setDispo(0, 0, Common.ncdispo);

		}
	};
	/**
	 * Saves the chosen disposition and closes the screen. For example, a main entry with code 5
	 * and a selected sub entry with code 12 saves 12; if the selected sub position has no entry,
	 * lastsubDispoCode stays 0 and 5 is saved.
	 */
	private View.OnClickListener SaveLead = new View.OnClickListener() {
		
		public void onClick(View v) {
			int dispo = 0;
			if (lastsubDispoCode != 0)
				dispo = lastsubDispoCode;
			else
				dispo = lastMainDispoCode;

            // Checked before any write, so a callback with no time leaves the lead untouched and
            // the screen open.
            if (cbSelected && appPreference.getCBStarttime().isEmpty()){
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Callback time cannot be empty", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
			String comments = ((EditText) findViewById(R.id.dcomments))
					.getText().toString();
            Common.dbManager.updateContactStatus(
                    appPreference.getDialServerID(),
                    appPreference.getDialDialid(), comments,
                    appPreference.getDialStarttime(),
                    appPreference.getDialDuration(), 1,
                    connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, dispo, appPreference.getDialInfo1(),
                    appPreference.getDialInfo2(), appPreference.getDialInfo3(),
                    appPreference.getDialInfo4(), appPreference.getCallDirection());

			if (Common.isInternetConnected(getApplicationContext())) {
				new SrvrUploadLeads().execute(0);
			}
            // The first stats argument is 1 for connected and 2 for not connected, with the saved
            // code as the third. The user-disposition event carrying the call duration is sent
            // only for connected calls.
            if (connected) {
                Common.updateStats(1, 1, dispo);
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_DISPO, appPreference.getDialDuration().toString());
            } else {
                Common.updateStats(2, 1, dispo);
            }
			appPreference.setNextLead(Common.GET_NEXTLEAD);
       		DispositionDynamic.this.finish();
			
		}
	};
	
	/**
	 * Back is swallowed: the dialog only tells the agent to save, and super.onBackPressed is not
	 * called, so the screen closes only through a save or the empty-list path.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("Really Exit?")
				.setMessage("Please press 'Save' to go back")
				.setPositiveButton(android.R.string.yes, null).create().show();
	}

}
