package com.velvoro.astdialplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.services.SrvrGetCampaigns;

import java.io.File;

/**
 * Launcher: takes the agent's user name, organisation and server address, loads the agent's
 * campaigns from the server, logs the login and opens the campaign choice.
 */
public class LoginActivity extends AppCompatActivity {
    private final String TAG = "Login";

    private View.OnClickListener onLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saved before the fetch, because SrvrGetCampaigns reads the user name from
            // preferences.
            Common.appPreference.setownName(((EditText) findViewById(R.id.vuser)).getText().toString());
            Common.appPreference.setOrgName(((EditText) findViewById(R.id.vorgname)).getText().toString());
            Common.appPreference.setOrgIp(((EditText) findViewById(R.id.vorgip)).getText().toString());
            try {
                // Offline, the campaign screen opens with whatever campaign lists are already
                // held.
                if (Common.isInternetConnected(getApplicationContext())) {
                    // get() waits for the list, which the campaign screen reads as it opens.
                    new SrvrGetCampaigns(Common.appPreference).execute().get();
                }
            } catch (Exception e) {
                // A failed or interrupted fetch is only logged, and login goes on.
                Common.writeLogToFile(5, TAG, "Login " + e.getMessage());
            }
            // The login is logged whatever the fetch returned.
            Common.saveandUploadEvent(getApplicationContext(), Common.USER_LOGIN, Common.getIPAddress(true) + " Ver: " + Common.app_ver);
            startActivity(new Intent(getApplicationContext(), CampaignSelection.class));
            // Finished so that Back from the campaign screen does not come back here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Common.initConnections(this);
        Common.createLogFile();
        // Cleanup and the upload service expect these folders to exist.
        for (String folder : Common.VOICE_FOLDERS) {
            // The result is ignored; a folder that already exists is left as it is.
            new File(folder).mkdirs();
        }
        ((EditText) findViewById(R.id.vuser)).setText(Common.appPreference.getownName());
        ((EditText) findViewById(R.id.vorgname)).setText(Common.appPreference.getOrgName());
        ((EditText) findViewById(R.id.vorgip)).setText(Common.appPreference.getOrgIp());
        Button bLogin = (Button) findViewById(R.id.blogin);
        bLogin.setOnClickListener(onLoginClick);
    }
}
