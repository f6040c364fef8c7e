/*
 * Records a call outcome as a two-digit code, using two tiers of radio buttons: a category row and
 * its sub-option rows. The Connected and Not-connected buttons switch the screen between two sets
 * of choices by calling setDispo, which relabels, shows, hides and re-wires the buttons and resets
 * the chosen indices. The click listeners update the shared indices lastMainDispoIdx and
 * lastSubDispoIdx. Picking the callback category offers a button that opens a time-picker screen,
 * and the chosen time is read back from preferences. Save joins the two indices into a code,
 * writes it with the comments to the local database, starts an upload when online, updates stats,
 * flags the next lead and closes.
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

public class DispositionCB extends AppCompatActivity {

    /**
     * Labels for the buttons. A one-digit suffix names a category row and a two-digit suffix names
     * a sub-option, and the digits match the code SaveLead builds: the fifth LOST sub-option,
     * "Speed Issue", is saved as 45 when the rows sit in that order.
     */
    final private String DISPO1 = "WON";
    final private String DISPO11 = "CLOSED";
    final private String DISPO2 = "CALLBACK";
    final private String DISPO21= "Call this Month";
    final private String DISPO22= "Will call";
    final private String DISPO3 = "Duplicate";
    final private String DISPO31 = "Duplicate";
    final private String DISPO4 = "LOST";
    final private String DISPO41 = "Document Issue";
    final private String DISPO42 = "Installation charge";
    final private String DISPO43 = "NRFS";
    final private String DISPO44 = "Plan Issue";
    final private String DISPO45 = "Speed Issue";
    final private String DISPO5 = "OTHER";
    final private String DISPO51 = "Closed by other";
    final private String DISPO52 = "Existing Airtel BB User";
    final private String DISPO53 = "Not Required";
    final private String DISPO54 = "Wrongly Request Done";
    final private String DISPO61 = "Invalid Number";
    final private String DISPO62 = "Not Reachable";
    final private String DISPO63 = "Ringing";
    final private String DISPO64 = "Switch Off";

    private int mainDispo;
    private int subDispo;
    /**
     * Both indices are 1-based. The main index is 1 to 5 for the connected categories and 6 for
     * not connected. SaveLead joins them as main*10 + sub.
     */
    private int lastMainDispoIdx=1;
    private int lastSubDispoIdx=1;
    /**
     * Starts true but onCreate overwrites it from preferences. It chooses between category sets 1
     * and 6, the lead status constant, and which stats counter is bumped.
     */
    private Boolean connected=true;
    private AppPreference appPreference;
    private boolean cbSelected=false;

    /**
     * Rebuilds the button rows for category dispo. The two arguments are stored as the current
     * choice before any tap, so saving without touching a row uses them: onCreate's setDispo(6,1)
     * saves as 61.
     */
    private void setDispo( int dispo, int subdispo ) {
        RadioButton rb, rb2, rb3, rb4, rb5, rb6;

        lastMainDispoIdx = dispo;
        lastSubDispoIdx = subdispo;

        // The main rows get their category labels and the main listener back on every call. This
        // undoes case 6, which relabels these same rows as not-connected reasons and points them
        // at the sub listener.
        rb = (RadioButton)findViewById(R.id.rbDispo1);
        rb.setText(DISPO1);
        rb.setOnClickListener( onMainDispoClick );
        rb2 = (RadioButton)findViewById(R.id.rbDispo2);
        rb2.setText(DISPO2);
        rb2.setOnClickListener( onMainDispoClick );
        rb3 = (RadioButton)findViewById(R.id.rbDispo3);
        rb3.setText(DISPO3);
        rb3.setOnClickListener( onMainDispoClick );
        rb4 = (RadioButton)findViewById(R.id.rbDispo4);
        rb4.setText(DISPO4);
        rb4.setOnClickListener( onMainDispoClick );
        rb5 = (RadioButton)findViewById(R.id.rbDispo5);
        rb5.setText(DISPO5);
        rb5.setOnClickListener( onMainDispoClick );
        rb5.setVisibility(View.VISIBLE);

        // The callback-time button is hidden for every category except case 2, which shows it
        // again.
        Button btn = (Button)findViewById(R.id.cbbutton);
        btn.setVisibility(View.INVISIBLE);
        cbSelected=false;

        // Any value outside 1 to 6 changes nothing below, so the sub rows keep their previous
        // state.
        switch (dispo) {
            case 1: // Connected
                rb =  (RadioButton)findViewById(R.id.rbDispo11);
                rb.setText(DISPO11);
                rb.setOnClickListener( onSubDispoClick );
                rb.setVisibility( View.VISIBLE );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo12);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo13);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo14);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo15);
                rb2.setVisibility(View.INVISIBLE);
                break;

            // Callback has no sub rows. The sub index stays at whatever the caller passed (1 from
            // the main listener), so a callback saves as 21.
            case 2: // CallBack
                rb =  (RadioButton)findViewById(R.id.rbDispo11);
                rb.setVisibility( View.INVISIBLE );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo12);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo13);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo14);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo15);
                rb2.setVisibility(View.INVISIBLE);
                // Sub option for setting call time
                btn = (Button)findViewById(R.id.cbbutton);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener( onCBClick );
                cbSelected=true;
                break;

            case 3:  // Duplicate
                rb =  (RadioButton)findViewById(R.id.rbDispo11);
                rb.setText(DISPO31);
                rb.setOnClickListener( onSubDispoClick );
                rb.setVisibility( View.VISIBLE );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo12);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo13);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo14);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo15);
                rb2.setVisibility(View.INVISIBLE);

                break;

            case 4:
                rb =  (RadioButton)findViewById(R.id.rbDispo11);
                rb.setText(DISPO41);
                rb.setOnClickListener( onSubDispoClick );
                rb.setVisibility( View.VISIBLE );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo12);
                rb2.setText(DISPO42);
                rb2.setOnClickListener( onSubDispoClick );
                rb2.setVisibility( View.VISIBLE );
                rb3 =  (RadioButton)findViewById(R.id.rbDispo13);
                rb3.setText(DISPO43);
                rb3.setOnClickListener( onSubDispoClick );
                rb3.setVisibility( View.VISIBLE );
                rb4 =  (RadioButton)findViewById(R.id.rbDispo14);
                rb4.setText(DISPO44);
                rb4.setOnClickListener( onSubDispoClick );
                rb4.setVisibility( View.VISIBLE );
                rb5 =  (RadioButton)findViewById(R.id.rbDispo15);
                rb5.setText(DISPO45);
                rb5.setOnClickListener( onSubDispoClick );
                rb5.setVisibility( View.VISIBLE );
                break;

            case 5: // other
                rb =  (RadioButton)findViewById(R.id.rbDispo11);
                rb.setText(DISPO51);
                rb.setOnClickListener( onSubDispoClick );
                rb.setVisibility( View.VISIBLE );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo12);
                rb2.setText(DISPO52);
                rb2.setOnClickListener( onSubDispoClick );
                rb2.setVisibility( View.VISIBLE );
                rb3 =  (RadioButton)findViewById(R.id.rbDispo13);
                rb3.setText(DISPO53);
                rb3.setOnClickListener( onSubDispoClick );
                rb3.setVisibility( View.VISIBLE );
                rb4 =  (RadioButton)findViewById(R.id.rbDispo14);
                rb4.setText(DISPO54);
                rb4.setOnClickListener( onSubDispoClick );
                rb4.setVisibility( View.VISIBLE );
                rb5 =  (RadioButton)findViewById(R.id.rbDispo15);
                rb5.setVisibility( View.INVISIBLE );
                break;

            // The main rows are reused as the four not-connected reasons and wired to the sub
            // listener. lastMainDispoIdx therefore stays 6 and the tapped row supplies the second
            // digit, e.g. "Ringing" on rbDispo3 at child index 2 gives 63.
            case 6: //Not connected
                rb =  (RadioButton)findViewById(R.id.rbDispo1);
                rb.setText(DISPO61);
                rb.setOnClickListener( onSubDispoClick );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo2);
                rb2.setText(DISPO62);
                rb2.setOnClickListener( onSubDispoClick );
                rb2.setVisibility( View.VISIBLE );
                rb3 =  (RadioButton)findViewById(R.id.rbDispo3);
                rb3.setText(DISPO63);
                rb3.setOnClickListener( onSubDispoClick );
                rb3.setVisibility( View.VISIBLE );
                rb4 =  (RadioButton)findViewById(R.id.rbDispo4);
                rb4.setText(DISPO64);
                rb4.setOnClickListener( onSubDispoClick );
                rb4.setVisibility( View.VISIBLE );
                rb5 =  (RadioButton)findViewById(R.id.rbDispo5);
                // Only four reasons exist, so the fifth main row and every sub row are hidden.
                rb5.setVisibility( View.INVISIBLE );
                rb6 =  (RadioButton)findViewById(R.id.rbDispo11);
                rb6.setVisibility( View.INVISIBLE );
                rb2 =  (RadioButton)findViewById(R.id.rbDispo12);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo13);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo14);
                rb2.setVisibility(View.INVISIBLE);
                rb2 =  (RadioButton)findViewById(R.id.rbDispo15);
                rb2.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Reads the checked button of radioGroup1 rather than the clicked view. It rebuilds the rows
     * only when the category actually changes.
     */
    private View.OnClickListener onMainDispoClick = new View.OnClickListener() {
        public void onClick(View v) {
            int selectedRBIndex = 0;

            // get selected radio button from radioGroup
            RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
            // The child position is 0-based, so adding one gives the category number: the third
            // child becomes category 3.
            selectedRBIndex = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
            selectedRBIndex = selectedRBIndex + 1;

            // No change, so treat as action portion is done
            if (selectedRBIndex == lastMainDispoIdx)
                return;

            lastMainDispoIdx = selectedRBIndex;

            // A new main option starts at its first sub option.
            setDispo(lastMainDispoIdx, 1 );
        }
    };

    private View.OnClickListener onSubDispoClick = new View.OnClickListener() {
        public void onClick(View v) {
            // the tapped radio button, a sub option or, when not connected, a main row choice
            RadioGroup rg = (RadioGroup) v.getParent();

            // Same 1-based shift as the main group, so the sub index goes straight into the second
            // digit of the disposition code. It is counted within tens, as rbDispo11..15 may
            // follow rbDispo1..10 in one group.
            int selectedRBIndex = rg.indexOfChild(v) % 10;
            // With the % 10 above, a child at position 12 becomes 2 + 1 = 3.
            selectedRBIndex = selectedRBIndex + 1;

            // No change, so treat as action portion is done
            if (selectedRBIndex == lastSubDispoIdx)
                return;

            lastSubDispoIdx = selectedRBIndex;
        }
    };


    private View.OnClickListener onCBClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The chosen time is shown once the picker returns.
            Intent intent = new Intent( getApplicationContext(), setCBTime.class);
            // Request code 0 is not checked in onActivityResult, which handles any returning
            // activity the same way.
            startActivityForResult(intent, 0);
        }
    };

    /**
     * The time is taken from preferences, not from the returned Intent, and resultCode is ignored.
     * If the picker is cancelled, any earlier stored time is still shown on the button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Button btn;
        String cbtime;

        cbtime = appPreference.getCBStarttime();
        // An empty stored time leaves the button label unchanged and only shows a warning toast.
        if (!cbtime.isEmpty())
        {
            btn = (Button)findViewById(R.id.cbbutton);
            btn.setText(cbtime);
        } else {
            Toast.makeText(getApplicationContext(), R.string.emptyCB, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Switches to the first connected category with sub-option 1, so the code restarts at 11.
     */
    private View.OnClickListener onConnected = new View.OnClickListener() {
        public void onClick(View v) {
            connected = true;
            setDispo( 1,1 );
        }
    };

    /**
     * Switches to the not-connected set, so the code restarts at 61 until a reason is tapped.
     */
    private View.OnClickListener onNotConnected = new View.OnClickListener() {
        public void onClick(View v) {
            connected = false;
            setDispo( 6,1 );
        }
    };

    /**
     * Saves whatever indices are current, with no check that a callback time was chosen. Example:
     * LOST (4) with "Plan Issue" (4) gives 4*10 + 4 = 44.
     */
    private View.OnClickListener SaveLead = new View.OnClickListener() {
        public void onClick(View v) {
            Integer dispocode = 0;
            EditText ed = null;
            String comments = "";

            dispocode = lastMainDispoIdx*10 + lastSubDispoIdx;
            ed = ((EditText)findViewById(R.id.dcomments));
            comments = ed.getText().toString();

            // Save comments
            Common.dbManager.updateContactStatusCB(appPreference.getCBServerid(),
                    appPreference.getCBDialid(), comments,
                    appPreference.getCBStarttime(), appPreference.getCBDuration(), 1, connected ? Common.LEAD_CONNECTED : Common.LEAD_NOTCONNECTED, dispocode, Common.CB_NO);

            // The database update above runs regardless of connectivity. The upload task is
            // started only when an internet connection is reported.
            if ( Common.isInternetConnected( getApplicationContext() ) ) {
                SrvrUploadLeads upl = new SrvrUploadLeads();
                upl.execute(0);
            }
            // The first stats argument is 1 for connected and 2 for not connected. Only connected
            // calls also send a user-disposition event carrying the dial duration.
            if ( connected ) {
                Common.updateStats(1,1,dispocode);
                Common.saveandUploadEvent(getApplicationContext(), Common.USER_DISPO, appPreference.getDialDuration().toString());
            } else {
                Common.updateStats(2,1,dispocode);
            }
            // The next-lead flag is set before finish(), so the screen that resumes can read it.
            appPreference.setNextLead(Common.GET_NEXTLEAD);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposition);

        // Must run before setDispo and the listeners, which all read or write through
        // appPreference.
        appPreference = AppPreference.getInstance(this);

        // Pre-fill the comments for editing and display
        EditText ed = (EditText) findViewById(R.id.dcomments);
        String comments =  appPreference.getDialComments();
        // A null saved comment leaves the field empty instead of failing in setText.
        if (comments != null ) {
            ed.setText(comments,TextView.BufferType.EDITABLE);
        }

        // Button connected
        Button btnConnect;
        btnConnect = (Button) findViewById(R.id.cbutton);
        // Each listener is attached only if its button exists in the inflated layout.
        if ( btnConnect != null ) {
            btnConnect.setOnClickListener(onConnected);
        }
        // Button not-connected
        Button btnNotConnect;
        btnNotConnect = (Button) findViewById(R.id.ncbutton);
        if ( btnNotConnect != null ) {
            btnNotConnect.setOnClickListener(onNotConnected);
        }
        // Button save
        Button btnSave;
        btnSave = (Button) findViewById(R.id.savebutton);
        if ( btnSave != null ) {
            btnSave.setOnClickListener(SaveLead);
        }
        // A missing stored value counts as not connected, so the screen opens on the not-connected
        // reasons.
        connected = appPreference.getDialConnected();
        if (connected == null)
            connected=false;
        if (connected) {
            setDispo( 1,1 );
        } else {
            setDispo( 6,1 );
        }

    }

    /**
     * super is never called, so Back only shows this dialog. Its button has no listener and just
     * dismisses it, so Save's finish() is the way to leave.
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
