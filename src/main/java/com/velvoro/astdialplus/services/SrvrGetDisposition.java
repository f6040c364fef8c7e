/*
 * Downloads the disposition list for the current user and campaign and builds it into two shared
 * trees on Common. Entries with dispostate 1 go into cdispo and all others into ncdispo. The task
 * posts a small JSON body, requires HTTP 200, parses the "result" array, and attaches each row
 * either as a top-level entry or under a top-level parent matched by code. It returns "success"
 * once every row has parsed, or null on any network, status or JSON failure. New entries are
 * appended, and nothing here clears the lists before a run.
 */
package com.velvoro.astdialplus.services;

import android.os.AsyncTask;
import android.util.Log;

import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.data.Dispo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrvrGetDisposition extends AsyncTask<Void, Void, String> {
    public final String TAG = "velvoro";
    private AppPreference appPreference;

    public SrvrGetDisposition(AppPreference appPreference) {
        this.appPreference = appPreference;

    }

    @Override
    public String doInBackground(Void... params) {
        HttpURLConnection httpcon = null;
        StringBuilder sb = new StringBuilder();

        String upldWb = "https://" + Common.get_API_SRVR_ADDR() + "/getdisposition.php";

        try {

            //Connect
            httpcon = (HttpURLConnection) ((new URL(upldWb).openConnection()));
            httpcon.setDoOutput(true);
            httpcon.setRequestMethod("POST");
            httpcon.setUseCaches(false);
            // Connecting and reading may each wait up to 20 seconds before throwing, and the outer
            // catch turns that into a null result.
            httpcon.setConnectTimeout(20000);
            httpcon.setReadTimeout(20000);
            httpcon.setRequestProperty("Content-Type", "application/json");
            httpcon.connect();


            //Write
            JSONObject jsonUserID = new JSONObject();
            // The request body is {"user", "campaign"}, read from preferences when the task runs
            // rather than when it was constructed.
            jsonUserID.put("user", appPreference.getownName());
            jsonUserID.put("campaign", appPreference.getDialCampaign());

            OutputStream os = httpcon.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(jsonUserID.toString());
            osw.close();

            // Any status other than 200 ends the task with null before the body is read.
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
            Common.writeLogToFile(0, TAG, "SrvGetDisposition" + sb.toString());

            // Only a body with no lines at all is caught here, because every line read adds a
            // newline. Whitespace-only or non-JSON bodies fail in the JSONObject constructor
            // instead and reach the outer catch.
            if (sb.length() <= 0) {
                Common.writeLogToFile(5, TAG, "SrvGetLeads - Empty String returns");
                return (null);
            }
            JSONObject jsonResp = new JSONObject(sb.toString());

            System.out.println("" + sb.toString());
            JSONArray jsonArray = jsonResp.getJSONArray("result");

            Integer dispCount = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row_data = null;
                try {

                    row_data = jsonArray.getJSONObject(i);
                    Integer dispocode = row_data.getInt("dispocode");
                    String disponame = row_data.getString("disponame");
                    Integer dispoparent = row_data.getInt("dispoparent");
                    Integer dispoState = row_data.getInt("dispostate");
                    Integer dispocb = row_data.getInt("dispocb");
                    Dispo newdispo = new Dispo(dispocode, disponame, dispoparent, dispocb);

                    // dispostate 1 selects cdispo, and any other value, including 0, selects
                    // ncdispo. A parent of 0 marks a top-level entry.
                    if (dispoState == 1) {
                        // Only top-level entries of the chosen list are searched. The parent must
                        // therefore appear earlier in the array, have parent 0 itself and share
                        // the same dispostate, or the row is dropped. For example, rows {code 3,
                        // parent 0, state 1} then {code 12, parent 3, state 1} put 12 under 3, but
                        // in the reverse order 12 is left out.
                        if (dispoparent != 0) {
                            int k;
                            for (k = 0; k < Common.cdispo.size(); k++) {
                                Dispo tparent = Common.cdispo.get(k);
                                if (tparent.getDispocode() != dispoparent) {
                                    continue;
                                }
                                tparent.insertSubDispo(newdispo);
                                break;
                            }
                        } else {
                            Common.cdispo.add(newdispo);
                        }
                    } else {
                        if (dispoparent != 0) {
                            int k;
                            for (k = 0; k < Common.ncdispo.size(); k++) {
                                Dispo tparent = Common.ncdispo.get(k);
                                if (tparent.getDispocode() != dispoparent) {
                                    continue;
                                }
                                tparent.insertSubDispo(newdispo);
                                break;
                            }
                        } else {
                            Common.ncdispo.add(newdispo);
                        }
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
            // The count covers every row in the response, including any row that found no parent.
            Common.updateStats(0, dispCount, 0);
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
