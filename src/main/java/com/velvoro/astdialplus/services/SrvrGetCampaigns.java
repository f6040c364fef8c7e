package com.velvoro.astdialplus.services;

import android.os.AsyncTask;

import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the campaigns of the current user and fills Common.campaigns and its four parallel
 * lists, one entry each per campaign in the server's order. Returns "success", or null on any
 * failure.
 */
public class SrvrGetCampaigns extends AsyncTask<Void, Void, String> {
    public final String TAG = "velvoro";
    private AppPreference appPreference;

    public SrvrGetCampaigns(AppPreference appPreference) {
        this.appPreference = appPreference;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            JSONObject jsonUserID = new JSONObject();
            jsonUserID.put("user", appPreference.getownName());
            JSONArray jsonArray = Common.postToServer("getcampaigns.php", jsonUserID);
            // A failed request returns before the lists are cleared, so the previous campaigns
            // stay.
            if (jsonArray == null) {
                return null;
            }
            Common.campaigns.clear();
            Common.campaignAutodial.clear();
            Common.campaignIncomingRecording.clear();
            Common.campaignOutgoingRecording.clear();
            Common.campaignMaskNumber.clear();
            // A bad row ends the loop: the earlier rows stay, all five lists keep the same length,
            // and null is returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row_data = jsonArray.getJSONObject(i);
                // Every field is read before any list grows, so a bad row cannot leave the lists
                // out of step.
                String campaign = row_data.getString("campaign");
                // The server fields autodial, increc, outrec and masknumber map to these in this
                // order.
                Integer autodial = row_data.getInt("autodial");
                Boolean incomingRecording = row_data.getBoolean("increc");
                Boolean outgoingRecording = row_data.getBoolean("outrec");
                Boolean maskNumber = row_data.getBoolean("masknumber");
                Common.campaigns.add(campaign);
                Common.campaignAutodial.add(autodial);
                Common.campaignIncomingRecording.add(incomingRecording);
                Common.campaignOutgoingRecording.add(outgoingRecording);
                Common.campaignMaskNumber.add(maskNumber);
            }
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "SrvrGetCampaigns " + e.getMessage());
            return null;
        }
        // Also returned for an empty array, which leaves all five lists empty.
        return ("success");
    }
}
