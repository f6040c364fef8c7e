/*
 * Lets a user dial a number typed in or picked from the phone's contacts, dispose the call, take
 * breaks and log out. A static leadStatus gates the buttons. Dialing stores the name, number and
 * comments in AppPreference, logs USER_CALL, records the start time and moves to LEAD_DIALLED. The
 * disposition button then stores the duration and opens a disposition screen; when it returns, the
 * fields are cleared, the status goes back to LEAD_NONE and UploadService starts if online. Break
 * toggles LEAD_BREAK and restores the prior state through oldleadStatus, while logout and a
 * confirmed back press log USER_LOGOUT, start uploads when online and open ExitActivity.
 */
package com.velvoro.astdialplus.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.makeCall;
import com.velvoro.astdialplus.services.SrvrUploadEvents;
import com.velvoro.astdialplus.services.SrvrUploadLeads;
import com.velvoro.astdialplus.services.UploadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DialManualActivity extends AppCompatActivity {

    private final String TAG = "DialManual";
    /**
     * onActivityResult tells the contact pick, call and disposition results apart by these request
     * codes.
     */
    private final static int PICK_CONTACT = 1003;
    private static final int REQ_CALL =1001;
    private static final int REQ_DISPO=1002;

    private static AppPreference appPreference;
    private static BroadcastReceiver broadcastReceiver;

    /**
     * Wall-clock milliseconds of the last dial. It is static, so it outlives a single instance of
     * this screen while the process lives.
     */
    public static long lstarttime;
    private static String cid;
    private static Integer cserverid=0;
    private static Integer cdialid=0;
    private static String cname="";
    private static String cnumber="";
    private static String ccomments="";
    private static Integer cduration=0;
    private static Integer cattempts=0;
    private static Integer cconnected=0;
    private static Integer cstatus=0;
    private static Integer csyncstatus;
    private static Integer ccalltype;
    private static String cstarttime;

    //Lead States
    private static final int LEAD_NONE = 0;
    private static final int LEAD_FRESH = 1;
    private static final int LEAD_DIALLED = 2;
    private static final int LEAD_SAVED = 3;
    private static final int LEAD_BREAK = 4;
    private static final int LEAD_MANUAL = 5;

    /**
     * Static, so the state outlives one instance of this screen. A screen recreated while a call
     * awaits disposition still refuses a new dial.
     */
    private static int leadStatus=LEAD_NONE;
    /**
     * Status to return to when a break ends; it is written only when a break starts.
     */
    private static int oldleadStatus=LEAD_NONE;

    public void setDialStarttime(){
        lstarttime=System.currentTimeMillis();
    }

    /**
     * Computes whole seconds since lstarttime, truncated so that 61,999 ms gives 61, and the local
     * start time as yyyy-MM-dd HH:mm:ss. Both go into the static fields and AppPreference; unlike
     * DialCB, no callback duration is written.
     */
    public void setLastDialedDetails(){

        cduration =(int)((System.currentTimeMillis()-lstarttime)/1000);
        Date d=new Date(lstarttime);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        cstarttime=sdf.format(d);
        appPreference.setDialStarttime(cstarttime);
        appPreference.setDialDuration(cduration);
    }

    private View.OnClickListener onSelectContact = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Opens the system contact picker; the chosen contact comes back to onActivityResult
            // under PICK_CONTACT.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

            startActivityForResult(intent, PICK_CONTACT);
        }
    };

    private View.OnClickListener onDial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A call still awaiting disposition blocks a new dial. This check comes first, so
            // nothing is stored or logged.
            if (leadStatus == LEAD_DIALLED) {
                Toast.makeText(getApplicationContext(), "Please dispose the previous call", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Both disposition lists must be non-empty. Otherwise no field is stored and the
                // status stays as it was.
                if ((Common.cdispo.size() > 0) && (Common.ncdispo.size() > 0)) {
                    Common.writeLogToFile(0, TAG, "Dispos available");
                    // Name, number and comments go to AppPreference as typed; an empty number is
                    // not rejected here.
                    String name = ((TextView) findViewById(R.id.vname)).getText().toString();
                    appPreference.setDialUserName(name);

                    String phNumber = ((TextView) findViewById(R.id.vtelnumber)).getText().toString();
                    appPreference.setDialNumber(phNumber);

                    String comments=((TextView)findViewById(R.id.vcomments)).getText().toString();
                    appPreference.setDialComments(comments);
                    Common.saveandUploadEvent(getApplicationContext(),Common.USER_CALL,phNumber);
                    // From here the dial, break and logout buttons refuse to act until the call is
                    // disposed.
                    leadStatus = LEAD_DIALLED;
                    Toast.makeText(getApplicationContext(), "Dialing customer " + phNumber, Toast.LENGTH_LONG).show();
                    // Start mark that setLastDialedDetails later measures from.
                    setDialStarttime();
                    new makeCall(appPreference.getownName(), phNumber).execute();
                } else {
                    Common.writeLogToFile(0, TAG, "Dispos not available");
                    Toast.makeText(getApplicationContext(), "Dispos not available. Contact Administrator", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                // Any exception is printed and logged at level 5 with an onDialClick prefix, and
                // the click ends with no further message.
                e.printStackTrace();
                Common.writeLogToFile(5, TAG, "onDialClick" + e.getMessage());
            }
         }
    } ;

    private View.OnClickListener onDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a dialled call can be disposed; in any other state a toast is shown.
            if (leadStatus != LEAD_DIALLED) {
                Toast.makeText(getApplicationContext(), R.string.dialandsave, Toast.LENGTH_LONG).show();
            } else {
                String comments=((TextView)findViewById(R.id.vcomments)).getText().toString();
                appPreference.setDialComments(comments);
                // The duration is fixed at this click, before the disposition screen opens, so
                // time spent choosing a disposition is not counted. The USER_DISPO event carries
                // the stored duration in seconds.
                setLastDialedDetails();
                Common.saveandUploadEvent(getApplicationContext(),Common.USER_DISPO,appPreference.getDialDuration().toString());

                // Uses the dynamic screen when Common.cdispo has entries and the fixed
                // DispositionManual screen otherwise; both report back under REQ_DISPO.
                if ((Common.cdispo.size() > 0)) {
                    Intent iDispo = new Intent(getApplicationContext(), DispositionManualDynamic.class);
                    startActivityForResult(iDispo, REQ_DISPO);
                } else {
                    Intent iDispo = new Intent(getApplicationContext(), DispositionManual.class);
                    startActivityForResult(iDispo, REQ_DISPO);
                }
            }
        }
    } ;

    private View.OnClickListener onSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pname =((TextView) findViewById(R.id.vname)).getText().toString();
            String pnumber=((TextView)findViewById(R.id.vtelnumber)).getText().toString();
            String pcomments=((TextView)findViewById(R.id.vcomments)).getText().toString();
        }
    };

    private View.OnClickListener onBreakClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A break cannot start or end while a call awaits disposition.
            if (leadStatus==LEAD_DIALLED){
                Toast.makeText(getApplicationContext(),R.string.dialsave,Toast.LENGTH_LONG).show();
                return;
            }
            // Starting a break logs USER_BREAK with the IP, relabels the button and saves the
            // current status. Ending it logs USER_PAUSE with the IP and version and restores that
            // status. Example: from LEAD_NONE, two clicks go to LEAD_BREAK and back to LEAD_NONE.
            if (leadStatus!=LEAD_BREAK) {
                Common.saveandUploadEvent(getApplicationContext(),Common.USER_BREAK,Common.getIPAddress(true));
                Button bBreak=(Button)findViewById(R.id.bbreak);
                bBreak.setText("RESUME");
                oldleadStatus=leadStatus;
                leadStatus=LEAD_BREAK;
            }
            else {
                Common.saveandUploadEvent(getApplicationContext(),Common.USER_PAUSE,Common.getIPAddress(true)+" Ver: "+ Common.app_ver);
                Button bBreak=(Button)findViewById(R.id.bbreak);
                bBreak.setText("BREAK");
                leadStatus=oldleadStatus;
            }
        }
    };

    private View.OnClickListener onLogoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout is refused while a call awaits disposition or while a break is running.
            if (leadStatus==LEAD_DIALLED){
                Toast.makeText(getApplicationContext(),R.string.dialsave,Toast.LENGTH_LONG).show();
                return;
            }
            if (leadStatus==LEAD_BREAK){
                Toast.makeText(getApplicationContext(),R.string.breaktime,Toast.LENGTH_LONG).show();
                return;
            }
            Common.saveandUploadEvent(getApplicationContext(), Common.USER_LOGOUT,Common.getIPAddress(true)+" Ver: "+ Common.app_ver);
            try {
                // The connection is checked separately for each upload, and both uploads are
                // started only when it is present.
                if (Common.isInternetConnected(getApplicationContext())) {
                    SrvrUploadEvents urlTask = new SrvrUploadEvents(Common.dbManager);
                    // The upload runs in the background; events it cannot send stay queued for
                    // the next login.
                    urlTask.execute();
                }
                if (Common.isInternetConnected(getApplicationContext())) {
                    new SrvrUploadLeads().execute(1);
                }
                // ExitActivity is started whether or not the uploads ran. An exception here is
                // only printed, and finish still closes this screen.
                Intent i=new Intent(getApplicationContext(),ExitActivity.class);
                startActivity(i);
            } catch (Exception e){
                e.printStackTrace();
            }
            finish();
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view wiring is in one try block, so a failed lookup is logged at level 0 and leaves
        // the buttons after it without listeners.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dial_manual);
            appPreference = AppPreference.getInstance(this);
            ImageButton ibSelectContact = (ImageButton) findViewById(R.id.bSelectContact);
            ibSelectContact.setOnClickListener(onSelectContact);
            Button bDial = (Button) findViewById(R.id.dialbutton);
            bDial.setOnClickListener(onDial);
            Button bLogout = (Button) findViewById(R.id.blogout);
            bLogout.setOnClickListener(onLogoutClick);
            Button bBreak = (Button) findViewById(R.id.bbreak);
            bBreak.setOnClickListener(onBreakClick);
            Button bDispo = (Button) findViewById(R.id.bdispo);
           if (bDispo != null) {
                bDispo.setOnClickListener(onDispoClick);
            }
        }catch (Exception e){
            Common.writeLogToFile(0,TAG,"Create"+e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // When AppPreference marks the dial screen active, back closes this screen without the
        // logout steps; otherwise a confirmation leads to completeExitTasks.
        if (appPreference.getDialScreenActive()) {
            finish();
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle("Really Exit?")
                    .setMessage("Are you sure you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            completeExitTasks();
                        }
                    }).create().show();
            return;
        }
    }

    /**
     * Same sequence as the logout button: log event 2, upload events, upload leads
     * asynchronously, open the exit screen, close this one.
     */
    private void completeExitTasks() {
        // Unlike the logout button, this makes no check for LEAD_DIALLED or LEAD_BREAK.
        Common.saveandUploadEvent(this,Common.USER_LOGOUT,Common.getIPAddress(true)+" Ver: "+ Common.app_ver);
        try {
            if (Common.isInternetConnected(this)) {
                SrvrUploadEvents urlTask = new SrvrUploadEvents(Common.dbManager);
                urlTask.execute();
            }
            if (Common.isInternetConnected(this)) {
                new SrvrUploadLeads().execute(1);
            }
            Intent i=new Intent(getApplicationContext(),ExitActivity.class);
            startActivity(i);
        } catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The three request codes are checked independently. The contact branch also needs RESULT_OK,
     * while the call and disposition branches ignore resultCode.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            // Get the URI from data
            Uri result = data.getData();
            // managedQuery ties the cursor to this activity's lifecycle. Only the first row of the
            // picked contact is read.
            Cursor cursor = managedQuery(result, null, null, null, null);
            if (cursor.moveToFirst()) {
                String id = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as text and compared with "1". For a contact without a
                // number, the number field is left unchanged.
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getContentResolver()
                            .query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = ?", new String[]{id}, null);
                    // Only the first phone row returned is used, so a contact with several numbers
                    // fills in just one of them.
                    phones.moveToFirst();
                    String telnumber = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.close();
                    System.out.println("number is:" + telnumber);
                    Toast.makeText(this,"number is "+telnumber,Toast.LENGTH_LONG).show();
                    TextView t=(TextView) findViewById(R.id.vtelnumber);
                    t.setText(telnumber);
                }
                // The display name is set even when the contact has no number.
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                TextView t=(TextView) findViewById(R.id.vname);
                t.setText(name);
            }
        }

        // Records the finished call: duration and local start time, next lead set to GET_NOLEAD,
        // the current server and dial ids, and the comments from the field.
        if (requestCode == REQ_CALL){
            setLastDialedDetails();
            appPreference.setNextLead(Common.GET_NOLEAD);
            appPreference.setDialServerID(cserverid);
            appPreference.setDialDialid(cdialid);
            ccomments=((TextView)findViewById(R.id.vcomments)).getText().toString();
            appPreference.setDialComments(ccomments);
            appPreference.setDialStarttime(cstarttime);
            appPreference.setDialDuration(cduration);
        }
        // After disposition the form is cleared and USER_PAUSE is logged with the last duration in
        // seconds. The status returns to LEAD_NONE so a new number can be dialled, and the upload
        // service starts only when online.
        if (requestCode == REQ_DISPO){
            TextView tv_name = (TextView)findViewById(R.id.vname);
            tv_name.setText("");

            TextView tv_phno = (TextView)findViewById(R.id.vtelnumber);
            tv_phno.setText("");

            TextView tv_comments = (TextView)findViewById(R.id.vcomments);
            tv_comments.setText("");

            Common.saveandUploadEvent(getApplicationContext(),Common.USER_PAUSE,cduration.toString());
            leadStatus = LEAD_NONE;
            if (Common.isInternetConnected(this)) {
                Intent upService = new Intent(this, UploadService.class);
                startService(upService);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dial_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cleanup) {
            Common.purgeVoiceFolders();
            Toast.makeText(this,"Cleaned Voicefile Directories.....",Toast.LENGTH_LONG).show();
            return true;
        }
        // callback_status opens CBStatus; items other than cleanup and this one go to the
        // superclass.
        if (id == R.id.callback_status) {
            Intent i=new Intent(getApplicationContext(),CBStatus.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
