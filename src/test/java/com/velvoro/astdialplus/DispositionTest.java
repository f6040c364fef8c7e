/*
 * Drives the Outbound campaign from login through dialling its first lead and saving a
 * disposition. It then reads DialServer's uploadedLeads and events to check the status, connected
 * flag and callback fields the app sent. Each step reaches the next screen through next(), which
 * fails unless that activity was the last one started, so the order of the clicks matters. Whether
 * Common.cdispo is empty when bdispo is pressed decides the screen: with it filled the tests get
 * DispositionDynamic, and with it cleared they get the fixed-list Disposition.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.velvoro.astdialplus.activities.Dial;
import com.velvoro.astdialplus.activities.Disposition;
import com.velvoro.astdialplus.activities.DispositionDynamic;
import com.velvoro.astdialplus.activities.setCBTime;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.common.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.DialServer;

public class DispositionTest extends StandInTestBase {

    /**
     * Returns the Dial screen after bdial has been pressed, so each caller can go on to press
     * bdispo on it.
     */
    private Dial dialFirstLead() {
        Dial dial = openCampaign("Outbound", Dial.class);
        dial.findViewById(R.id.bdial).performClick();
        return dial;
    }

    /** Disposes the first lead when the server gave no connected dispositions. */
    private Disposition fixedList() {
        Dial dial = dialFirstLead();
        // Must run after the dial, whose login filled the list, and before bdispo, because the
        // screen opened at bdispo depends on this list being empty.
        Common.cdispo.clear();
        dial.findViewById(R.id.bdispo).performClick();
        return next(Disposition.class);
    }

    @Test
    public void aNotConnectedCallOffersTheNotConnectedListAndSavesItsCode() throws Exception {
        // Without cbutton the screen opens on the not-connected side, where only two choices are
        // shown, so the third radio button is INVISIBLE.
        dialFirstLead().findViewById(R.id.bdispo).performClick();
        DispositionDynamic dispo = next(DispositionDynamic.class);
        assertEquals("No answer", text(dispo, R.id.rbDispo1));
        assertEquals("Busy", text(dispo, R.id.rbDispo2));
        assertEquals(View.INVISIBLE, dispo.findViewById(R.id.rbDispo3).getVisibility());

        dispo.findViewById(R.id.rbDispo2).performClick();
        dispo.findViewById(R.id.savebutton).performClick();

        // uploadedLeads keeps requests in arrival order, so index 0 is this save; the events check
        // below works on the list's string form, so it covers every request sent so far.
        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals("4", row.getString("status"));
        assertEquals("2", row.getString("connected"));
        assertFalse(DialServer.events.toString().contains("\"event\":7"));
    }

    @Test
    public void theServersListShowsWhatItSaves() throws Exception {
        Dial dial = dialFirstLead();
        // Must come after the login has filled Common.cdispo and before bdispo opens the screen
        // that reads it.
        sixSubDispositions();
        dial.findViewById(R.id.bdispo).performClick();
        DispositionDynamic dispo = next(DispositionDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        assertEquals("Paid now", text(dispo, R.id.rbDispo111));

        checkThenSaveNotConnected(dispo);
    }

    @Test
    public void aCallbackIsRefusedUntilItsTimeIsSetThenSavedAsACallback() throws Exception {
        dialFirstLead().findViewById(R.id.bdispo).performClick();
        DispositionDynamic dispo = next(DispositionDynamic.class);
        // cbutton switches to the connected list, and choosing rbDispo2 there is what makes
        // cbbutton visible.
        dispo.findViewById(R.id.cbutton).performClick();
        dispo.findViewById(R.id.rbDispo2).performClick();
        assertEquals(View.VISIBLE, dispo.findViewById(R.id.cbbutton).getVisibility());

        // The first save must be refused with a toast and upload nothing, so the callback time is
        // checked before any upload.
        dispo.findViewById(R.id.savebutton).performClick();
        assertEquals("Callback time cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(DialServer.uploadedLeads.isEmpty());

        dispo.findViewById(R.id.cbbutton).performClick();
        setCBTime picker = next(setCBTime.class);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 2, 5);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(14);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        // Setting the time finishes the picker, but its result is not delivered on its own here,
        // so returnTo hands the picker's intent to dispo before the button text is read.
        picker.findViewById(R.id.date_time_set).performClick();
        assertTrue(picker.isFinishing());
        returnTo(dispo, picker);
        assertEquals("2030-03-05 14:30", text(dispo, R.id.cbbutton));
        dispo.findViewById(R.id.savebutton).performClick();

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals(101, row.getInt("serverid"));
        assertEquals("2", row.getString("status"));
        assertEquals(String.valueOf(Common.CB_YES), row.getString("callback"));
        assertEquals("2030-03-05 14:30", row.getString("cbtime"));
        // The callback must also reach the local database, where fetchallcbcontacts finds one row
        // with the same server id as the upload.
        Cursor cb = Common.dbManager.fetchallcbcontacts();
        assertEquals(1, cb.getCount());
        assertEquals(101, cb.getInt(DatabaseHelper.ISERVERID));
        cb.close();
    }

    @Test
    public void withoutServerDispositionsTheFixedListSavesItsCode() throws Exception {
        Disposition dispo = fixedList();
        assertEquals("Ringing", text(dispo, R.id.rbDispo1));

        // cbutton relabels the same radio buttons with connected outcomes, so rbDispo1 changes
        // from Ringing to WON.
        dispo.findViewById(R.id.cbutton).performClick();
        assertEquals("WON", text(dispo, R.id.rbDispo1));
        dispo.findViewById(R.id.savebutton).performClick();

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals(101, row.getInt("serverid"));
        assertEquals("11", row.getString("status"));
        assertEquals("1", row.getString("connected"));
    }

    @Test
    public void theFixedListSavesTheTappedReasonAndStartsANewOutcomeAtItsFirstReason() throws Exception {
        Disposition dispo = fixedList();
        dispo.findViewById(R.id.cbutton).performClick();
        // rbDispo4 and its reason rbDispo13 are chosen, then rbDispo2 replaces the outcome; the
        // refused save shows the outcome left selected needs a callback time.
        dispo.findViewById(R.id.rbDispo4).performClick();
        dispo.findViewById(R.id.rbDispo13).performClick();
        dispo.findViewById(R.id.rbDispo2).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        assertEquals("Callback time cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(DialServer.uploadedLeads.isEmpty());

        dispo.findViewById(R.id.rbDispo4).performClick();
        // After switching outcomes the reason is tapped again, and the uploaded status comes from
        // this second rbDispo4 and rbDispo13 pair.
        dispo.findViewById(R.id.rbDispo13).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        assertEquals("43", DialServer.uploadedLeads.get(0).getString("status"));
    }

    @Test
    public void theFixedListKeepsANotConnectedCallNotConnected() throws Exception {
        Disposition dispo = fixedList();
        // Tapping rbDispo1 without cbutton stays on the not-connected side, so its label is still
        // Ringing and the row goes up as not connected.
        dispo.findViewById(R.id.rbDispo1).performClick();
        assertEquals("Ringing", text(dispo, R.id.rbDispo1));
        dispo.findViewById(R.id.savebutton).performClick();

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals("61", row.getString("status"));
        assertEquals("2", row.getString("connected"));
    }
}
