/*
 * Sends locally queued events to the server one at a time and removes each from the local table
 * once the server acknowledges it. It reads the events through dbManager.fetchevents and posts
 * each as its own JSON request on a fresh connection. A row is deleted by _id only when the first
 * entry of the reply's result array says "ok". Rows that get any other answer stay queued for a
 * later run, while a non-200 reply or any exception stops the run and leaves the remaining rows
 * untouched. The task always returns null, so success shows only in the table.
 */
package com.velvoro.astdialplus.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.DBManager;
import com.velvoro.astdialplus.common.DatabaseHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SrvrUploadEvents extends AsyncTask<Void, Void, Void> {
    // Private Variables
    public static final String TAG = "velvoro";
    private DBManager dbManager;
    private AppPreference appPreference;


    private String user;
    private int UserEvent;
    private String datetime;
    private String addInfo;

    public SrvrUploadEvents(DBManager dbManager) {
        this.dbManager = dbManager;

    }

    @Override
    public Void doInBackground(Void... params) {
        HttpURLConnection httpcon = null;
        StringBuilder sb = new StringBuilder();
        String upldWb = "https://" + Common.get_API_SRVR_ADDR() + "/uploaduserstatus.php";
        Log.i(TAG, "Uploading Events");

        Cursor eventcursor = null;
        try {
            // An empty result closes the cursor and ends the task with no network traffic.
            eventcursor = dbManager.fetchevents();
            if (eventcursor != null) {
                if (eventcursor.getCount() <= 0) {
                    eventcursor.close();
                    return null;
                }

            }
            Log.i(TAG, "before eventcursor");
            eventcursor.moveToFirst();

            while (!eventcursor.isAfterLast()) {
                // each event gets its own response buffer
                sb.setLength(0);
                JSONObject eventData = new JSONObject();

                // Reads by fixed position, so the cursor from fetchevents must list its columns in
                // the EVENTS table order that the DatabaseHelper position constants assume.
                Integer eid = eventcursor.getInt(DatabaseHelper.IID);
                String euser = eventcursor.getString(DatabaseHelper.IUSER);
                Integer eevent = eventcursor.getInt(DatabaseHelper.IEVENT);
                String edate = eventcursor.getString(DatabaseHelper.IDATETIME);
                String eaddinfo = eventcursor.getString(DatabaseHelper.IADDINFO);


                Log.i(TAG, "Uploading Events " + euser + " " + eevent);
                // The body is {"user", "event", "time", "addinfo"}; the local datetime column is
                // sent under the key "time", and syncstatus is not sent.
                eventData.put("user", euser);
                eventData.put("event", eevent);
                eventData.put("time", edate);
                eventData.put("addinfo", eaddinfo);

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
                OutputStream os = httpcon.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os);
                osw.write(eventData.toString());
                osw.close();

                System.out.println("Uploading Events " + eventData.toString());
                // A non-200 reply abandons this event and all later ones, leaving them in the
                // table for the next run.
                if (httpcon.getResponseCode() != 200) {
                    System.out.println(httpcon.getResponseMessage());
                    if (httpcon != null) {
                        httpcon.disconnect();
                    }
                    eventcursor.close();
                    return (null);
                }

                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream(), "utf-8"));

                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                System.out.println("Uploaded Event " + sb.toString());
                JSONObject jresponse = new JSONObject(sb.toString());
                // Expects a reply shaped like {"result":[{"result":"ok"}]} and checks only the
                // first array entry. A missing or empty array throws into the outer catch.
                JSONArray jsonArray = jresponse.getJSONArray("result");
                JSONObject row_data = null;

                row_data = jsonArray.getJSONObject(0);
                String rslt = row_data.getString("result");
                Log.i(TAG, "Uploading Events " + euser + " " + eevent + " result " + rslt);
                // Only an exact "ok" deletes the row, so a reply such as "OK" or "error" leaves
                // the event queued for a retry.
                if (rslt.contentEquals("ok")) {
                    System.out.println("Uploaded Event for and deleted " + euser);
                    dbManager.deleteevent(eid);
                }
                eventcursor.moveToNext();

            }
            if (eventcursor != null) {
                eventcursor.close();
            }
            if (httpcon != null) {
                httpcon.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (eventcursor != null) {
                eventcursor.close();
            }
        }
        if (httpcon != null) {
            httpcon.disconnect();
        }
        return null;
    }

}
