/*
 * Covers the Inbound campaign. A phone call ringing and then going idle leads the app to open
 * DispositionIncomingDynamic, and the tests check what that screen shows and the row it uploads.
 * The caller's number comes from DialServer's callstatus answer, which is filled only for an agent
 * set with ring(). Without that, the number field stays empty and a toast asks for it.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.velvoro.astdialplus.activities.DispositionIncomingDynamic;
import com.velvoro.astdialplus.activities.IncomingActivity;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.data.Dispo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DialServer;

public class IncomingTest extends StandInTestBase {

    /** Lets a call ring the agent's phone and end, and returns the disposition screen it opens. */
    private DispositionIncomingDynamic ringAndHangUp() {
        Context app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        for (int state : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE}) {
            // The broadcasts carry no extras, so the call state is set on the shadowed
            // TelephonyManager before each one is sent.
            shadowOf(telephony).setCallState(state);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // Idling the main looper after each broadcast lets RINGING be handled before IDLE is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next(DispositionIncomingDynamic.class);
    }

    @Test
    public void aCallThatRangGetsTheCallersNumberAndIsSavedAsAnIncomingRow() throws Exception {
        IncomingActivity incoming = openCampaign("Inbound", IncomingActivity.class);
        assertEquals("Inbound", text(incoming, R.id.cname));
        // Must come after the campaign opens and before the hang-up, because DialServer answers
        // callstatus for agent1 from what is set here.
        DialServer.ring("agent1", "5559000");

        DispositionIncomingDynamic dispo = ringAndHangUp();
        assertEquals("5559000", text(dispo, R.id.vtelnumber));
        assertEquals(View.VISIBLE, dispo.findViewById(R.id.rbDispo112).getVisibility());
        dispo.findViewById(R.id.rbDispo112).performClick();
        dispo.findViewById(R.id.savebutton).performClick();

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals("in", row.getString("direction"));
        assertEquals("5559000", row.getString("number"));
        assertEquals("Inbound", row.getString("campaign"));
        // An incoming row is expected with serverid -1, where a manual lead in ManualDialTest
        // carries -2.
        assertEquals(-1, row.getInt("serverid"));
        assertEquals("12", row.getString("status"));
    }

    @Test
    public void aCallTheServerDoesNotKnowAsksForTheNumber() {
        openCampaign("Inbound", IncomingActivity.class);

        // Nothing was rung, so callstatus returns an empty array for this agent.
        DispositionIncomingDynamic dispo = ringAndHangUp();

        assertEquals("", text(dispo, R.id.vtelnumber));
        assertEquals("Could not obtain source number (non-queue call). Please enter the number!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyShownChoiceIsItsOwnAndANotConnectedCallWithoutChoicesIsSavedAsTyped() throws Exception {
        openCampaign("Inbound", IncomingActivity.class);
        // Fifteen connected outcomes, codes 20 to 34, are added after the login has loaded the
        // server's list, and rbDispo1 still reads Sale.
        for (int code = 20; code < 35; code++) {
            Common.cdispo.add(new Dispo(code, "Outcome " + code, 0, 0));
        }
        // With no not-connected choices, pressing ncbutton saves at once with the typed name,
        // number and comments and status 0.
        Common.ncdispo.clear();
        DispositionIncomingDynamic dispo = ringAndHangUp();
        assertEquals("Sale", text(dispo, R.id.rbDispo1));

        ((EditText) dispo.findViewById(R.id.vname)).setText("Flo Hart");
        ((EditText) dispo.findViewById(R.id.vtelnumber)).setText("5559001");
        ((EditText) dispo.findViewById(R.id.dcomments)).setText("wants a brochure");
        dispo.findViewById(R.id.ncbutton).performClick();

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals("Flo Hart", row.getString("name"));
        assertEquals("5559001", row.getString("number"));
        assertEquals("wants a brochure", row.getString("comments"));
        assertEquals("0", row.getString("status"));
    }
}
