package com.velvoro.astdialplus.common;

import android.os.AsyncTask;

import com.velvoro.astdialplus.data.ServerCallStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the dialling server where the call to the status's destination came from and sets the
 * status's source to it; the source is null when the server knows no such call or cannot be
 * reached.
 */
public class CallStatus extends AsyncTask<Void, Void, String> {
    public static final String TAG = "velvoro";
    private ServerCallStatus serverCallStatus;

    public CallStatus(ServerCallStatus serverCallStatus) {
        this.serverCallStatus = serverCallStatus;
    }

    @Override
    public String doInBackground(Void... params) {
        // Cleared first, so a failure or a missing call leaves null rather than an earlier answer.
        serverCallStatus.setSource(null);
        try {
            JSONObject jsonCall = new JSONObject();
            jsonCall.put("destination", serverCallStatus.getDestination());
            JSONArray jsonArray = Common.postToServer("callstatus.php", jsonCall);
            // Only the first row is read. An empty array leaves the source null.
            if (jsonArray != null && jsonArray.length() > 0) {
                serverCallStatus.setSource(jsonArray.getJSONObject(0).getString("source"));
            }
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "CallStatus " + e.getMessage());
        }
        // The same value is left on the object for holders of serverCallStatus.
        return serverCallStatus.getSource();
    }
}
