/*
 * Robolectric tests of the callback path against the DialServer stub, built on StandInTestBase
 * helpers. They check that the dial screen announces only a callback due now, and that a scheduled
 * callback is listed in CBStatus, dialled from DialCB and disposed through either the fixed list
 * or the server's list. Each test writes contacts straight into Common.dbManager and sets their
 * callback times. It then clears DialServer.uploadedLeads, so index 0 holds this callback's own
 * upload.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velvoro.astdialplus.activities.CBStatus;
import com.velvoro.astdialplus.activities.CampaignSelection;
import com.velvoro.astdialplus.activities.Dial;
import com.velvoro.astdialplus.activities.DialCB;
import com.velvoro.astdialplus.activities.DispositionCB;
import com.velvoro.astdialplus.activities.DispositionCBDynamic;
import com.velvoro.astdialplus.common.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.DialServer;

public class CallbackTest extends StandInTestBase {
    /**
     * Must match the toast text in Dial.getNextLead exactly.
     */
    private static final String DUE = "A callback is due: see Callbacks in the menu";

    @Test
    public void theDialScreenTellsOfACallbackDueTodayButNotOfTomorrowsOne() {
        CampaignSelection selection = login("agent1");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Scheduled before the campaign is chosen, so the check that runs as Dial opens already
        // sees it.
        scheduleUploadedCallback(301, tomorrow);
        choose(selection, "Outbound", Dial.class);
        assertNotEquals(DUE, ShadowToast.getTextOfLatestToast());

        // A callback at the current minute falls within Dial's CB_GAP, so reopening the campaign
        // announces it.
        scheduleUploadedCallback(302, Calendar.getInstance());
        openCampaign("Outbound", Dial.class);
        assertEquals(DUE, ShadowToast.getTextOfLatestToast());
    }

    private static void scheduleUploadedCallback(int serverid, Calendar at) {
        // The server id makes each row distinct; for example, 301 gives the name "Cb 301" and the
        // number "555301".
        Common.dbManager.insertContact(serverid, 1, "Outbound", "Cb " + serverid, "555" + serverid, "", "", 0, 1, 1, 2,
                Common.SYNC_UPLOADED, "", "", "", "", "out");
        Common.dbManager.updateContactCBTime(serverid, 1, "", at.get(Calendar.YEAR), at.get(Calendar.MONTH),
                at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // The sync state is set again after the callback time is written, so the row ends up
        // marked uploaded whatever the update did to it.
        Common.dbManager.updateContactSync(serverid, Common.SYNC_UPLOADED);
    }

    @Test
    public void aScheduledCallbackIsListedDialledAndDisposedWithItsMeasuredDuration() throws Exception {
        Dial dial = openCampaign("Outbound", Dial.class);
        Common.dbManager.insertContact(201, 1, "Outbound", "Gus Hall", "5550201", "call after lunch", "", 0, 1, 1, 2, 2,
                "", "", "", "", "out");
        // The month is passed counting from 0, so 2 means March, matching the text "2030-03-05
        // 14:30".
        Common.dbManager.updateContactCBTime(201, 1, "2030-03-05 14:30", 2030, 2, 5, 14, 30);
        // Cleared after the setup, so the first upload checked is the callback's own.
        DialServer.uploadedLeads.clear();

        shadowOf(dial).clickMenuItem(R.id.callback_status);
        CBStatus list = next(CBStatus.class);
        ListView rows = list.findViewById(R.id.cbStatus);
        // Exactly one callback is listed.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2030-03-05 14:30", text(rows.getAdapter().getView(0, null, rows), R.id.cbtime));
        shadowOf(rows).performItemClick(0);

        DialCB callback = next(DialCB.class);
        assertEquals("Gus Hall", text(callback, R.id.vname));
        callback.findViewById(R.id.bdial).performClick();
        // The server's call request carries the callback's number.
        assertEquals("5550201", DialServer.calls.get(0).getString("number"));
        // The call lasts 65 seconds; the screen measures it when it comes back into view.
        DialCB.lstarttime -= 65000;
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(callback);
        callback.findViewById(R.id.bdispo).performClick();
        DispositionCBDynamic dispo = next(DispositionCBDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        dispo.findViewById(R.id.savebutton).performClick();

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals(201, row.getInt("serverid"));
        assertEquals(2, row.getInt("dialid"));
        // The start was moved 65 seconds back, so the stored duration is "65".
        assertEquals("65", row.getString("duration"));
        // This is the same status the connected sale gets on the Dial path in DialTest.
        assertEquals("11", row.getString("status"));
    }

    /** Lists a callback, dials it and disposes it, without the server's connected list when asked. */
    private void disposeCallback(int serverid, boolean fixedList) {
        Dial dial = openCampaign("Outbound", Dial.class);
        Common.dbManager.insertContact(serverid, 1, "Outbound", "Gus Hall", "5550201", "", "", 0, 1, 1, 2, 2,
                "", "", "", "", "out");
        Common.dbManager.updateContactCBTime(serverid, 1, "2030-03-05 14:30", 2030, 2, 5, 14, 30);
        DialServer.uploadedLeads.clear();
        shadowOf(dial).clickMenuItem(R.id.callback_status);
        ListView rows = next(CBStatus.class).findViewById(R.id.cbStatus);
        shadowOf(rows).performItemClick(0);
        DialCB callback = next(DialCB.class);
        callback.findViewById(R.id.bdial).performClick();
        // Cleared only after dialling, because on the Dial screen the dial button refuses when
        // cdispo is empty; with it empty, the tests expect DispositionCB rather than
        // DispositionCBDynamic.
        if (fixedList) {
            Common.cdispo.clear();
        }
        callback.findViewById(R.id.bdispo).performClick();
    }

    @Test
    public void theFixedListSavesTheConnectedStateAndTheTappedChoices() throws Exception {
        disposeCallback(201, true);
        DispositionCB dispo = next(DispositionCB.class);
        dispo.findViewById(R.id.rbDispo2).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        // A single tap on the second choice, without pressing connected, saves status "62".
        assertEquals("62", DialServer.uploadedLeads.get(0).getString("status"));

        disposeCallback(202, true);
        dispo = next(DispositionCB.class);
        dispo.findViewById(R.id.cbutton).performClick();
        dispo.findViewById(R.id.rbDispo4).performClick();
        dispo.findViewById(R.id.rbDispo15).performClick();
        dispo.findViewById(R.id.rbDispo5).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        JSONObject row = DialServer.uploadedLeads.get(0);
        // With connected pressed and several choices tapped, the row saves status "51" and
        // connected "1".
        assertEquals("51", row.getString("status"));
        assertEquals("1", row.getString("connected"));
    }

    @Test
    public void theServersListShowsWhatItSaves() throws Exception {
        disposeCallback(201, false);
        sixSubDispositions();
        DispositionCBDynamic dispo = next(DispositionCBDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        // The dynamic screen labels its choices with the server's names.
        assertEquals("Paid now", text(dispo, R.id.rbDispo111));

        checkThenSaveNotConnected(dispo);
    }
}
