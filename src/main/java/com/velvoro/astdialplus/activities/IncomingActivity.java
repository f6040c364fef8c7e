/*
 * Main screen for incoming calls. It shows the campaign name, starts a lead fetch from the server
 * on creation, and opens DispositionIncomingDynamic from the save button. Logging out, from the
 * logout button or after confirming Back, records a USER_LOGOUT event with the device IP and app
 * version. It then starts event and lead uploads when online, opens ExitActivity and finishes this
 * screen.
 */
package com.velvoro.astdialplus.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.data.ServerCallStatus;
import com.velvoro.astdialplus.services.SrvrGetLeads;
import com.velvoro.astdialplus.services.SrvrUploadEvents;
import com.velvoro.astdialplus.services.SrvrUploadLeads;

public class IncomingActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and visible to other classes. onCreate resets its
     * source to empty and its destination to the user's own name.
     */
    public static ServerCallStatus serverCallStatus = new ServerCallStatus();

    private View.OnClickListener onLogoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Common.saveandUploadEvent(getApplicationContext(), Common.USER_LOGOUT, Common.getIPAddress(true)+" Ver: "+Common.app_ver);

            try{
                if(Common.isInternetConnected(getApplicationContext())) {
                    // The upload runs in the background; events it cannot send stay queued for the
                    // next login.
                    new SrvrUploadEvents(Common.dbManager).execute();
                }

                // Leads are uploaded here with argument 1, while the disposition screens pass 0.
                if(Common.isInternetConnected(getApplicationContext())) {
                    new SrvrUploadLeads().execute(1);
                }

                //Call exit screen
                Intent intent = new Intent(getApplicationContext(), ExitActivity.class);
                startActivity(intent);
                finish();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onDispoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), DispositionIncomingDynamic.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming);

        serverCallStatus.setSource("");
        serverCallStatus.setDestination(Common.appPreference.getownName());

        TextView tv = (TextView)findViewById(R.id.cname); tv.setText(Common.appPreference.getDialCampaign());

        Button b = (Button) findViewById(R.id.blogout);
        if (b != null) {
            b.setOnClickListener(onLogoutClick);
        }
        b = (Button) findViewById(R.id.bsave);
        if (b != null) {
            b.setOnClickListener(onDispoClick);
        }

        // A lead fetch is started every time the activity is created, including recreation.
        new SrvrGetLeads(Common.appPreference).execute();
    }

    @Override
    public void onBackPressed() {
        // No dismisses the dialog and keeps the user here; yes runs the same logout steps as the
        // logout button.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        completeExitTasks();
                    }
                }).create().show();
    }

    /**
     * Same steps as the logout button listener, so a change to one should be made to the other
     * too.
     */
    private void completeExitTasks(){
        Common.saveandUploadEvent(this, Common.USER_LOGOUT, Common.getIPAddress(true)+" Ver: "+Common.app_ver);

        try{
            if(Common.isInternetConnected(this)) {
                new SrvrUploadEvents(Common.dbManager).execute();
            }

            if(Common.isInternetConnected(this)) {
                new SrvrUploadLeads().execute(1);
            }

            //Call exit screen
            Intent intent = new Intent(getApplicationContext(), ExitActivity.class);
            startActivity(intent);
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
