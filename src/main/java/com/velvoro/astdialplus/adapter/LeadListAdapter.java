/*
 * Turns a list of Lead objects into list rows, showing each lead's server id, campaign, name,
 * number, start time, status and duration in its own text view of the layout given to the
 * constructor.
 */
package com.velvoro.astdialplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.classes.Lead;

import java.util.List;

public class LeadListAdapter extends ArrayAdapter<Lead> {
    private Context mContext;
    private int mResource;

    public LeadListAdapter(Context context, int resource, List<Lead> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Integer serverid = getItem(position).getServerid();
        String campaign = getItem(position).getCampaign();
        String name = getItem(position).getName();
        String number = getItem(position).getNumber();
        String starttime = getItem(position).getStarttime();
        String status = getItem(position).getStatus();
        String duration = getItem(position).getDuration();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing parent with attachToRoot false applies the layout's parameters without adding
        // the row, which the list view does itself.
        convertView = inflater.inflate(mResource, parent, false);

        TextView lserverid = (TextView) convertView.findViewById(R.id.lserverid);
        TextView lcampaign = (TextView) convertView.findViewById(R.id.lcampaign);
        TextView lname = (TextView) convertView.findViewById(R.id.lname);
        TextView lnumber = (TextView) convertView.findViewById(R.id.lnumber);
        TextView lstarttime = (TextView) convertView.findViewById(R.id.lstarttime);
        TextView lstatus = (TextView) convertView.findViewById(R.id.lstat);
        TextView lduration = (TextView) convertView.findViewById(R.id.lduration);

        // Shown through toString because setText(int) would treat the number as a resource id; a
        // null server id throws NullPointerException.
        lserverid.setText(serverid.toString());
        lcampaign.setText(campaign);
        lname.setText(name);
        lnumber.setText(number);
        lstarttime.setText(starttime);
        lstatus.setText(status);
        lduration.setText(duration);
        return convertView;
    }
}
