/*
 * Turns a list of CallBack objects into list rows, one text view each for the server id, campaign,
 * name, number and callback time.
 */
package com.velvoro.astdialplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.classes.CallBack;

import java.util.List;

public class CallBackListAdapter extends ArrayAdapter<CallBack> {
    private Context mContext;
    private int mResource;

    public CallBackListAdapter(Context context, int resource, List<CallBack> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Integer serverid = getItem(position).getServerid();
        String cb_campaign = getItem(position).getCampaign();
        String cb_name = getItem(position).getName();
        String cb_number = getItem(position).getNumber();
        String cb_comments = getItem(position).getComments();
        String cb_cbtime = getItem(position).getCbtime();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the list view adds the returned row itself; the parent
        // only supplies layout parameters.
        convertView = inflater.inflate(mResource, parent, false);

        TextView cbserverid = (TextView) convertView.findViewById(R.id.cbserverid);
        TextView cbcampaign = (TextView) convertView.findViewById(R.id.cbcampaign);
        TextView cbname = (TextView) convertView.findViewById(R.id.cbname);
        TextView cbnumber = (TextView) convertView.findViewById(R.id.cbnumber);
        TextView cbtime = (TextView) convertView.findViewById(R.id.cbtime);

        // toString is needed because an Integer given to setText would unbox and be taken as a
        // string resource id; a null server id throws here.
        cbserverid.setText(serverid.toString());
        cbcampaign.setText(cb_campaign);
        cbname.setText(cb_name);
        cbnumber.setText(cb_number);
        cbtime.setText(cb_cbtime);
        return convertView;
    }
}
