/*
 * Pulls a batch of contacts for the current user and campaign from the server and stores each one
 * as a new row in the local contacts table through Common.dbManager. It posts a JSON request
 * asking for 3 records, requires HTTP 200, parses the "result" array row by row, then reports the
 * row count through Common.updateStats. It returns "success" when every row is stored, or null on
 * any network, status or parse failure.
 */
package com.velvoro.astdialplus.services;

import android.os.AsyncTask;
import android.util.Log;

import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrvrGetLeads extends AsyncTask<Void, Void, String> {
    public static final String TAG = "velvoro";
    /**
     * Static, so each new task overwrites the preferences used by every instance, and the value
     * read is whichever instance was constructed last.
     */
    private static AppPreference appPreference;

    public SrvrGetLeads(AppPreference appPreference) {
        SrvrGetLeads.appPreference = appPreference;

    }

    @Override
    public String doInBackground(Void... params) {
        HttpURLConnection httpcon = null;
        StringBuilder sb = new StringBuilder();

        String upldWb = "https://" + Common.get_API_SRVR_ADDR() + "/getcontacts.php";

        try {

            //Connect
            httpcon = (HttpURLConnection) ((new URL(upldWb).openConnection()));
            httpcon.setDoOutput(true);
            httpcon.setRequestMethod("POST");
            httpcon.setUseCaches(false);
            httpcon.setConnectTimeout(20000);
            httpcon.setReadTimeout(20000);
            httpcon.setRequestProperty("Content-Type", "application/json");
            httpcon.connect();


            //Write
            JSONObject jsonUserID = new JSONObject();
            jsonUserID.put("user", appPreference.getownName());
            // Asks for 3 contacts per request, but the loop stores however many rows the server
            // actually returns.
            jsonUserID.put("count", 3);
            jsonUserID.put("campaign", appPreference.getDialCampaign());

            OutputStream os = httpcon.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(jsonUserID.toString());
            osw.close();

            if (httpcon.getResponseCode() != 200) {
                System.out.println(httpcon.getResponseMessage());
                if (httpcon != null) {
                    httpcon.disconnect();
                }
                return (null);
            }

            //Read
            BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream(), "utf-8"));

            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            br.close();
            System.out.println("SrvGetLeads" + sb.toString());

            // There is no empty-body check here, so an empty or non-JSON reply throws and the
            // outer catch returns null.
            JSONObject jsonResp = new JSONObject(sb.toString());

            System.out.println("" + sb.toString());
            JSONArray jsonArray = jsonResp.getJSONArray("result");

            Integer conCount = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row_data = null;
                try {
                    row_data = jsonArray.getJSONObject(i);
                    Integer serverid = row_data.getInt("serverid");
                    Integer dialid = row_data.getInt("dialid");
                    String campaign = row_data.getString("campaign");
                    String name = row_data.getString("name");
                    String telnum = row_data.getString("telnumber");
                    String comments = row_data.getString("comments");
                    String info1 = "";
                    String info2 = "";
                    String info3 = "";
                    String info4 = "";
                    // The four info keys succeed or fail together. A missing key stops the reads
                    // at that point, later fields stay "", and the catch blanks info1 to info3. So
                    // a single absent key, such as info4, leaves all four empty even when info1 to
                    // info3 were present.
                    try {
                        info1 = row_data.getString("info1");
                        info2 = row_data.getString("info2");
                        info3 = row_data.getString("info3");
                        info4 = row_data.getString("info4");
                    } catch (JSONException jse) {
                        info1 = "";
                        info2 = "";
                        info3 = "";
                    }

                    System.out.println("Campaign " + campaign);
                    if (serverid != null) {
                        // The "" and zero literals fill the remaining insertContact arguments for
                        // a newly fetched lead, and every fetched lead gets Common.CDIR_OUT as its
                        // direction.
                        Common.dbManager.insertContact(serverid, dialid, campaign, name, telnum, comments,
                                "", 0, 0, 0, 0, 0,
                                info1, info2, info3, info4, Common.CDIR_OUT);
                    }

                } catch (JSONException e) {
                    Log.i(TAG, "JSONException while reading leads");
                    e.printStackTrace();
                    if (httpcon != null) {
                        httpcon.disconnect();
                    }
                    return (null);
                }

            }
            // Reports the number of rows received, not a count of successful inserts.
            Common.updateStats(0, conCount, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (httpcon != null) {
                httpcon.disconnect();
            }
            return (null);
        }

        if (httpcon != null) {
            httpcon.disconnect();
        }

        return ("success");
    }


}
