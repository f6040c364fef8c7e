/*
 * Lists every locally stored contact. It copies each row returned by fetchallcontacts into a Lead
 * and binds that list to the list view through LeadListAdapter.
 */
package com.velvoro.astdialplus.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.adapter.LeadListAdapter;
import com.velvoro.astdialplus.classes.Lead;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.DatabaseHelper;

import java.util.ArrayList;

public class LeadStatus extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_status);

        ListView leadStatus = (ListView)findViewById(R.id.leadStatus);

        //Get dialed list data
        ArrayList<Lead> dialedLeadlist = new ArrayList<>();
        // A null cursor leaves the list empty, and the screen shows no rows.
        Cursor c = Common.dbManager.fetchallcontacts();
        if(c != null){
            // On an empty cursor the move fails and isAfterLast is already true, so the loop does
            // not run.
            c.moveToFirst();
            while(!c.isAfterLast()) {
                Integer id = c.getInt(DatabaseHelper.ISERVERID);
                String campaign = c.getString(DatabaseHelper.ICAMPAIGN);
                String contact_name = c.getString(DatabaseHelper.INAME);
                String contact = c.getString(DatabaseHelper.INUMBER);
                String startTime = c.getString(DatabaseHelper.ISTARTTIME);
                String duration = c.getString(DatabaseHelper.IDURATION);
                String cConnected = c.getString(DatabaseHelper.ICONNECTED);
                // The connected value is passed to Lead before the duration, which is not the
                // order the columns are read in.
                dialedLeadlist.add(new Lead(id, campaign, contact_name, contact, startTime, cConnected, duration));
                c.moveToNext();
            }
            // The cursor is closed once the rows are copied, so the adapter works only from the
            // list.
            c.close();
        }

        LeadListAdapter leadslist = new LeadListAdapter(this, R.layout.leads_row, dialedLeadlist);
        leadStatus.setAdapter(leadslist);
    }
}
