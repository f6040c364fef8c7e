/*
 * Shows one callback lead read from AppPreference and walks it through dialing and disposition
 * before closing the screen. A static leadStatus drives both buttons. onCreate displays the lead
 * and sets LEAD_FRESH, and the dial listener moves it to LEAD_DIALLED and runs a makeCall task.
 * While the lead is LEAD_DIALLED, onStart stores the elapsed call time, and the disposition
 * listener opens a disposition screen. When that screen returns, onActivityResult starts
 * UploadService if online and closes this activity; in any other state the buttons only show a
 * toast.
 */
package com.velvoro.astdialplus.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.makeCall;
import com.velvoro.astdialplus.services.SrvrUploadLeads;
import com.velvoro.astdialplus.services.UploadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DialCB extends AppCompatActivity {
    private static String TAG = "DialCB";
    private static AppPreference appPreference;
    ActionBar actionBar;
    private static BroadcastReceiver broadcastReceiver;
    private static final int REQ_CALL =1;
    private static final int REQ_DISPO =2;

    /**
     * Wall-clock milliseconds of the last dial. It is static, so it survives this activity being
     * stopped and restarted while the process lives.
     */
    public static long lstarttime;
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
    private static final int LEAD_NONE=0;
    private static final int LEAD_FRESH=1;
    private static final int LEAD_DIALLED=2;
    private static final int LEAD_SAVED=3;
    private static final int LEAD_BREAK=4;
    /**
     * Current step for the shown lead, one of the LEAD_ constants, read by both click listeners.
     * In this class it is set to LEAD_FRESH by DisplayCB and to LEAD_DIALLED by the dial listener.
     * Being static, it is shared by every instance in the process.
     */
    private static Integer leadStatus=LEAD_NONE;
    private static final int REQ_ORGNAME = 3;

    /**
     * Must run before setLastDialedDetails, which measures the call duration from this mark.
     */
    public void setDialStarttime(){
        lstarttime=System.currentTimeMillis();
    }

    /**
     * Derives the call length and start text from lstarttime and stores them in AppPreference,
     * writing the duration under both the dial key and the callback key. The duration is whole
     * seconds, truncated: a start 125,900 ms ago gives 125.
     */
    public void setLastDialedDetails(){

        cduration =(int)((System.currentTimeMillis()-lstarttime)/1000);
        Date d=new Date(lstarttime);
        // Uses the device's default time zone, so the stored start time is local time.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        cstarttime=sdf.format(d);
        appPreference.setDialStarttime(cstarttime);
        appPreference.setDialDuration(cduration);
        appPreference.setCBDuration(cduration);
    }

    /**
     * Runs SrvrUploadLeads with argument 0 only when Common reports a connection; offline it does
     * nothing and nothing is retried here.
     */
    public void UploadLeads(){
        if (Common.isInternetConnected(this)){
            new SrvrUploadLeads().execute(0);
        }
    }

    private View.OnClickListener onDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disposing is allowed only after dialing; every other state just shows a toast
            // explaining why and opens nothing.
            switch (leadStatus){
                case LEAD_NONE :
                    Toast.makeText(getApplicationContext(),R.string.dialnoleads,Toast.LENGTH_LONG).show();
                    break;
                case LEAD_FRESH:
                    Toast.makeText(getApplicationContext(), R.string.dialandsave,Toast.LENGTH_LONG).show();
                    break;
                case LEAD_DIALLED:
                    // Uses the dynamic screen when Common.cdispo has entries and the fixed
                    // DispositionCB screen otherwise. Both are started under REQ_DISPO, so
                    // onActivityResult closes this screen when either returns.
                    if (Common.cdispo.size()>0) {
                        Intent iDispo = new Intent(getApplicationContext(), DispositionCBDynamic.class);
                        startActivityForResult(iDispo, REQ_DISPO);
                    }
                    else{
                        Intent iDispo = new Intent(getApplicationContext(), DispositionCB.class);
                        startActivityForResult(iDispo, REQ_DISPO);
                    }
                    break;
                case LEAD_SAVED:
                    Toast.makeText(getApplicationContext(),R.string.dialnext,Toast.LENGTH_LONG).show();
                    break;
                case LEAD_BREAK:
                    Toast.makeText(getApplicationContext(),R.string.breaktime,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    } ;

    private View.OnClickListener onDialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (leadStatus){
                case LEAD_NONE :
                    Toast.makeText(getApplicationContext(),R.string.dialnoleads,Toast.LENGTH_LONG).show();
                    break;
                case LEAD_FRESH:
                    // Both disposition lists must be non-empty. Otherwise the lead stays
                    // LEAD_FRESH, and only a log line and a toast result.
                    if ((Common.cdispo.size()>0) && (Common.ncdispo.size()>0))
                    {
                        Common.writeLogToFile(0,TAG, "Dispos available");
                        ccomments=((TextView) findViewById(R.id.vcomments)).getText().toString();
                        appPreference.setDialComments(ccomments);
                        String phNumber=((TextView) findViewById(R.id.vtelnumber)).getText().toString();
                        // The start mark is set here, so the duration measured later in onStart
                        // counts from this click.
                        setDialStarttime();
                        cattempts++;

                        // LEAD_DIALLED makes further dial clicks show a toast and lets the
                        // disposition button open a screen.
                        leadStatus=LEAD_DIALLED;
                        Common.saveandUploadEvent(getApplicationContext(),Common.USER_CALL,phNumber);
                        ((TextView) findViewById(R.id.vname)).setBackgroundColor(Color.YELLOW);
                        ((TextView) findViewById(R.id.vtelnumber)).setBackgroundColor(Color.YELLOW);
                        Toast.makeText(getApplicationContext(),"Dialing customer "+phNumber,Toast.LENGTH_LONG).show();
                        // Runs a makeCall task with appPreference.getownName() and the number read
                        // from the screen field, not the value stored in AppPreference.
                        new makeCall(appPreference.getownName(), phNumber).execute();
                    }
                    else{
                        Common.writeLogToFile(0,TAG, "Dispos not available");
                        Toast.makeText(getApplicationContext(), "Dispos not available. Contact Administrator", Toast.LENGTH_LONG).show();
                    }
                    break;
                case LEAD_DIALLED:
                    Toast.makeText(getApplicationContext(),R.string.dialednostatus,Toast.LENGTH_LONG).show();
                    break;
                case LEAD_SAVED:
                    Toast.makeText(getApplicationContext(),R.string.dialnext,Toast.LENGTH_LONG).show();
                    break;
                case LEAD_BREAK:
                    Toast.makeText(getApplicationContext(),R.string.breaktime,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    } ;

    /**
     * Keeps the selected position, not its text, in cstatus. In LEAD_BREAK it also shows a toast,
     * but the choice is still kept.
     */
    public class StatusItemSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selStatus=parent.getItemAtPosition(position).toString();
            cstatus=position;
            if (selStatus!=null){
                if (leadStatus==LEAD_BREAK){
                    Toast.makeText(getApplicationContext(),R.string.breaktime,Toast.LENGTH_LONG).show();
                }
            }

        }
        @Override
        public void onNothingSelected(AdapterView parent) {

        }
    }

    /**
     * Handles only REQ_DISPO and ignores resultCode, so any return from the disposition screen
     * closes this activity. The upload service is started only when online; finish runs either
     * way.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==REQ_DISPO)
        {
            if (Common.isInternetConnected(this)){
                Intent upService = new Intent(this, UploadService.class);
                startService(upService);
            }
            finish();
        }
    }

    /**
     * Fills the three fields with the callback data and marks them green, then resets cconnected
     * and cstatus to 0. It leaves the lead LEAD_FRESH, so the dial button accepts it; dialing
     * later turns the name and number yellow.
     */
    private void DisplayCB(String cb_name, String cb_tel_Num, String cb_comments) {
        cconnected=cstatus=0;
        TextView tv_name = (TextView)findViewById(R.id.vname);
        tv_name.setText(cb_name, TextView.BufferType.EDITABLE);
        tv_name.setBackgroundColor(Color.GREEN);

        TextView tv_phno = (TextView)findViewById(R.id.vtelnumber);
        tv_phno.setText(cb_tel_Num, TextView.BufferType.EDITABLE);
        tv_phno.setBackgroundColor(Color.GREEN);

        TextView tv_comments = (TextView)findViewById(R.id.vcomments);
        tv_comments.setText(cb_comments, TextView.BufferType.EDITABLE);
        tv_comments.setBackgroundColor(Color.GREEN);

        leadStatus=LEAD_FRESH;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialcb);
        actionBar=getSupportActionBar();
        ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#800080"));
        actionBar.setBackgroundDrawable(colorDrawable);

        // Because leadStatus is static, this reads the state left by an earlier instance. It runs
        // before DisplayCB sets LEAD_FRESH.
        if (leadStatus==LEAD_BREAK){
            Button bReady=(Button)findViewById(R.id.bbreak);
            bReady.setText("RESUME");
        }

        Button bDial=(Button)findViewById(R.id.bdial);
        if (bDial!= null) {
            bDial.setOnClickListener(onDialClick);
        }
        Button bDispo=(Button)findViewById(R.id.bdispo);
        if (bDispo!= null) {
            bDispo.setOnClickListener(onDispoClick);
        }
        // appPreference has to be set before the callback data is read here. The listeners wired
        // above cannot fire before onCreate returns, and onStart runs only after it.
        appPreference=AppPreference.getInstance(this);
        String name= appPreference.getCBName();
        String number= appPreference.getCBNumber();
        String comments= appPreference.getCBComments();

        DisplayCB(name,number,comments);
        // Each creation of this screen logs a USER_PAUSE event carrying the device IP and the app
        // version.
        Common.saveandUploadEvent(this, Common.USER_PAUSE, Common.getIPAddress(true)+" Ver: "+ Common.app_ver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible while the lead is LEAD_DIALLED, so the stored
        // duration is remeasured from lstarttime on each return.
        if (leadStatus==LEAD_DIALLED) {
            setLastDialedDetails();
            // GET_NEXTLEAD is turned into GET_NOLEAD; other values are left as they are.
            if (appPreference.getNextLead() == Common.GET_NEXTLEAD) {
                appPreference.setNextLead(Common.GET_NOLEAD);
            }
        }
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
        // Only the cleanup item is handled here; any other item goes to the superclass.
        if (id == R.id.cleanup) {
            Common.purgeVoiceFolders();
            Toast.makeText(this,"Cleaned Voicefile Directories.....",Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once. The negative button has no
        // listener and just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).create().show();
        return;
    }

}
