/*
 * Reads every callback contact that Common.dbManager returns into CallBack objects, shows them in
 * a ListView through CallBackListAdapter, and on a tap copies the chosen entry's fields into
 * AppPreference before opening DialCB and finishing. The Intent carries no extras, so the
 * selection travels only through the preference values set in the click handler.
 */
package com.velvoro.astdialplus.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.adapter.CallBackListAdapter;
import com.velvoro.astdialplus.classes.CallBack;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.DatabaseHelper;

import java.util.ArrayList;

public class CBStatus extends AppCompatActivity {
    private AppPreference appPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_status);
        final ListView mainListView = findViewById(R.id.cbStatus);
        appPreference = AppPreference.getInstance(this);
        ArrayList<CallBack> customerList = new ArrayList<CallBack>();

        Integer iServerid;
        Integer iDialid;
        String iCampaign;
        String iName;
        String iNumber;
        String iComments;
        String iCbTime;
        // Columns are read by the index constants in DatabaseHelper, so they have to match the
        // column order of the query behind fetchallcbcontacts. On an empty result moveToFirst
        // leaves the cursor after the last row, the loop never runs, and the list shows no rows.
        Cursor cursor = Common.dbManager.fetchallcbcontacts();
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                iServerid = cursor.getInt(DatabaseHelper.ISERVERID);
                iDialid = cursor.getInt(DatabaseHelper.IDIALID);
                iCampaign = cursor.getString(DatabaseHelper.ICAMPAIGN);
                iName = cursor.getString(DatabaseHelper.INAME);
                iNumber = cursor.getString(DatabaseHelper.INUMBER);
                iComments = cursor.getString(DatabaseHelper.ICOMMENTS);
                iCbTime = cursor.getString(DatabaseHelper.ICBTIME);
                CallBack customerSearch = new CallBack(iServerid, iDialid, iCampaign, iName, iNumber, iComments, iCbTime);
                customerList.add(customerSearch);
                cursor.moveToNext();
            }
            // Each row's values are copied into a CallBack first, so the adapter never touches the
            // cursor after it is closed here.
            cursor.close();
        }

        // The adapter wraps the list built above, so list position n shows customerList.get(n).
        CallBackListAdapter adapter = new CallBackListAdapter(this, R.layout.callback_row, customerList);
        mainListView.setAdapter(adapter);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                Toast.makeText(getApplicationContext(),  "List Clicked " + position + " serverid " + ((CallBack) mainListView.getItemAtPosition(position)).getServerid(), Toast.LENGTH_LONG).show();

                // getItemAtPosition returns the CallBack for the tapped row; all five values are
                // written before DialCB is started, so they are in place when it opens.
                appPreference.setCBServerid(((CallBack) mainListView.getItemAtPosition(position)).getServerid());
                appPreference.setCBDialid(((CallBack) mainListView.getItemAtPosition(position)).getDialid());
                appPreference.setCBName(((CallBack) mainListView.getItemAtPosition(position)).getName());
                appPreference.setCBNumber(((CallBack) mainListView.getItemAtPosition(position)).getNumber());
                appPreference.setCBComments(((CallBack) mainListView.getItemAtPosition(position)).getComments());
                Intent i = new Intent(getApplicationContext(), DialCB.class);
                startActivityForResult(i, 0);
                // Finishing removes the list from the back stack, so leaving DialCB does not
                // return to this screen.
                finish();
            }

            public void onNothingSelected(AdapterView<?> parentAdapter){
            }
        });
    }
}
