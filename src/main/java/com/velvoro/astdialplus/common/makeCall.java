package com.velvoro.astdialplus.common;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the dialling server to place a call: it rings the agent's phone, then the number. Returns
 * the server's result ("ok"), or null on any failure.
 */
public class makeCall extends AsyncTask<Void, Void, String> {
    public static final String TAG = "velvoro";
    private String user;
    private String number;

    public makeCall(String user, String number) {
        this.user = user;
        this.number = number;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            JSONObject jsonCall = new JSONObject();
            // The agent's user name, as the dial screen passes it; the server rings this agent
            // first.
            jsonCall.put("user", user);
            jsonCall.put("number", number);
            JSONArray jsonArray = Common.postToServer("makecall.php", jsonCall);
            // No answer gives null. An empty array makes getJSONObject(0) throw, which is logged
            // and also gives null.
            if (jsonArray == null) {
                return null;
            }
            return jsonArray.getJSONObject(0).getString("result");
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "makeCall " + e.getMessage());
            return null;
        }
    }
}
