/*
 * Watches phone-call broadcasts and opens the incoming-call disposition screen when an incoming
 * call ends while the campaign mode is 4. The current state comes from TelephonyManager rather
 * than from the intent's extras, and outgoing-call broadcasts are only logged. The ringing flag is
 * a static field, so it carries over from the ringing broadcast to the later idle one even when a
 * different receiver object handles each.
 */
package com.velvoro.astdialplus.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velvoro.astdialplus.activities.DispositionIncomingDynamic;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;

public class CallBcReceiver extends BroadcastReceiver {

    public static String TAG = "velvoro";
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set on RINGING and cleared on every IDLE, so it marks a call that rang since the phone last
     * went idle. A call that rings and is never answered still reaches IDLE and opens the screen.
     */
    private static boolean isIncoming = false;
    private AppPreference appPreference;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CallBroadcastReceiver", "onReceive: " + intent.getAction());
        appPreference = AppPreference.getInstance(context);
        Common.writeLogToFile(0, "CallBroadcastReceiver", "onReceive: ");
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            Common.writeLogToFile(5, TAG, "OnReceive: otherNumber is empty");
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            switch (state) {
                case (TelephonyManager.CALL_STATE_IDLE):
                    try {
                        lastState = TelephonyManager.CALL_STATE_IDLE;
                    } catch (Exception e) {
                        Common.writeLogToFile(5, TAG, "CallBroadcastReceiver: CALL_STATE_RINGING" + e.getMessage());
                    }

                    Common.writeLogToFile(5, TAG, "Checking Incoming Dispo");
                    // The mode is checked at hang-up time, not when the call rang, so its value at
                    // the end of the call decides the outcome. The flag is cleared right after,
                    // whether or not the screen opened, so one call opens the screen at most once.
                    if ((isIncoming) && (appPreference.getCampaignMode() == 4)) {
                        startDispoDialogue(context, intent);
                    }
                    isIncoming = false;
                    break;
                case (TelephonyManager.CALL_STATE_OFFHOOK):
                    try {
                        lastState = TelephonyManager.CALL_STATE_OFFHOOK;
                    } catch (Exception e) {
                        Common.writeLogToFile(5, TAG, "CallBroadcastReceiver: CALL_STATE_OFFHOOK" + e.getMessage());
                    }

                    break;
                case (TelephonyManager.CALL_STATE_RINGING):
                    try {
                        isIncoming = true;
                    } catch (Exception e) {
                        Common.writeLogToFile(5, TAG, "CallBroadcastReceiver: CALL_STATE_RINGING" + e.getMessage());
                    }
                    break;
            }
        }
    }

    public void startDispoDialogue(Context context, Intent intent) {
        try {
            Intent dispoLaunchIntent = new Intent(context, DispositionIncomingDynamic.class);
            // A receiver's context is not an activity, and Android requires NEW_TASK to start an
            // activity from such a context.
            dispoLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dispoLaunchIntent);
        } catch (SecurityException se) {
            // Launch failures are logged and swallowed here rather than passed out of onReceive.
            Common.writeLogToFile(5, TAG, "CallBroadcastReceiver: Dispo for Incoming" + se.getMessage());
            se.printStackTrace();
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "CallBroadcastReceiver: Dispo for Incoming" + e.getMessage());
            e.printStackTrace();
        }
    }
}
