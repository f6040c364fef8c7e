/*
 * Works the Manual campaign: a name and number are typed into DialManualActivity and dialled, then
 * a disposition screen is opened and saved. The tests read DialServer's calls, events and
 * uploadedLeads to see what was sent. They also cover the break button, which toggles between two
 * labels, and the cleanup menu item, which empties the recording folders. DialManualActivity keeps
 * leadStatus in a static, so it is reset to 0 before each test.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velvoro.astdialplus.activities.DialManualActivity;
import com.velvoro.astdialplus.activities.DispositionManual;
import com.velvoro.astdialplus.activities.DispositionManualDynamic;
import com.velvoro.astdialplus.common.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.DialServer;

public class ManualDialTest extends StandInTestBase {

    @Before
    public void noCallPending() throws Exception {
        // Set by reflection because a static value can outlive a test in the shared sandbox.
        setStatic(DialManualActivity.class, "leadStatus", 0);
    }

    private int lastEvent() throws Exception {
        // Throws when no event has been sent yet, since the index would be -1.
        return DialServer.events.get(DialServer.events.size() - 1).getInt("event");
    }

    private DialManualActivity dialEveMoss() {
        DialManualActivity manual = openCampaign("Manual", DialManualActivity.class);
        // The direction field of the uploaded row is checked against this setting.
        Common.appPreference.setCallDirection(Common.CDIR_OUT);
        ((EditText) manual.findViewById(R.id.vname)).setText("Eve Moss");
        ((EditText) manual.findViewById(R.id.vtelnumber)).setText("5550199");
        manual.findViewById(R.id.dialbutton).performClick();
        return manual;
    }

    @Test
    public void aTypedNumberIsDialledDisposedAndUploadedAsALocalLead() throws Exception {
        DialManualActivity manual = dialEveMoss();
        // makecall requests are kept in calls in order, so index 0 is this dial.
        assertEquals("5550199", DialServer.calls.get(0).getString("number"));

        manual.findViewById(R.id.bdispo).performClick();
        assertEquals(Common.USER_DISPO, lastEvent());
        DispositionManualDynamic dispo = next(DispositionManualDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        // returnTo hands the disposition's result to the manual screen, after which the number
        // field is expected to be empty.
        returnTo(manual, dispo);

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals(-2, row.getInt("serverid"));
        assertEquals(-1, row.getInt("dialid"));
        assertEquals("Manual", row.getString("campaign"));
        assertEquals("Eve Moss", row.getString("name"));
        assertEquals("5550199", row.getString("number"));
        assertEquals("11", row.getString("status"));
        assertEquals("out", row.getString("direction"));
        assertEquals("", text(manual, R.id.vtelnumber));
        assertEquals(3, lastEvent());
    }

    @Test
    public void theServersListShowsWhatItSaves() throws Exception {
        DialManualActivity manual = dialEveMoss();
        sixSubDispositions();
        manual.findViewById(R.id.bdispo).performClick();
        DispositionManualDynamic dispo = next(DispositionManualDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        // Here the first sub disposition sits at rbDispo11, while the outbound screen in
        // DispositionTest uses rbDispo111.
        assertEquals("Paid now", text(dispo, R.id.rbDispo11));

        checkThenSaveNotConnected(dispo);
    }

    @Test
    public void withNoDispositionsForTheCallItIsSavedAtOnceUnderItsOwnRow() throws Exception {
        DialManualActivity manual = dialEveMoss();
        // With ncdispo empty, opening the screen is enough: nothing is clicked on it, and the row
        // is already uploaded with status 0.
        Common.ncdispo.clear();
        manual.findViewById(R.id.bdispo).performClick();
        next(DispositionManualDynamic.class);

        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals("5550199", row.getString("number"));
        assertEquals("0", row.getString("status"));
    }

    @Test
    public void theFixedListKeepsNotConnectedAndStartsANewOutcomeAtItsFirstChoice() throws Exception {
        DialManualActivity manual = dialEveMoss();
        Common.cdispo.clear();
        manual.findViewById(R.id.bdispo).performClick();
        DispositionManual dispo = next(DispositionManual.class);
        dispo.findViewById(R.id.cbutton).performClick();
        // rbDispo4 with reason rbDispo15, then rbDispo2, leaves an outcome that needs a callback
        // time, so the save is refused and nothing goes up.
        dispo.findViewById(R.id.rbDispo4).performClick();
        dispo.findViewById(R.id.rbDispo15).performClick();
        dispo.findViewById(R.id.rbDispo2).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        assertEquals("Callback time cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DialServer.uploadedLeads.size());

        // Switching with ncbutton and taking the first choice saves a not-connected row without
        // any callback time.
        dispo.findViewById(R.id.ncbutton).performClick();
        dispo.findViewById(R.id.rbDispo1).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        assertEquals("61", DialServer.uploadedLeads.get(0).getString("status"));
    }

    @Test
    public void breakThenResumeLogsBothAndFlipsTheButton() throws Exception {
        DialManualActivity manual = openCampaign("Manual", DialManualActivity.class);
        // The same button toggles: the first click logs USER_BREAK and relabels it RESUME, the
        // second logs event 3 and restores BREAK.
        manual.findViewById(R.id.bbreak).performClick();
        assertEquals("RESUME", text(manual, R.id.bbreak));
        assertEquals(Common.USER_BREAK, lastEvent());

        manual.findViewById(R.id.bbreak).performClick();
        assertEquals("BREAK", text(manual, R.id.bbreak));
        assertEquals(3, lastEvent());
    }

    @Test
    public void cleanupEmptiesEveryVoiceFileFolder() throws Exception {
        DialManualActivity manual = openCampaign("Manual", DialManualActivity.class);
        String[] folders = {Common.CR_LOCATION, Common.CRTOFTP_LOCATION, Common.CRFTPED_LOCATION,
                Common.CL_LOCATION, Common.CLTOFTP_LOCATION, Common.CLFTPED_LOCATION};
        for (String folder : folders) {
            // The folders must already exist, since createNewFile throws when the parent directory
            // is missing.
            new File(folder, "call.amr").createNewFile();
        }

        // clickMenuItem calls the activity's menu handler directly without opening the menu.
        shadowOf(manual).clickMenuItem(R.id.cleanup);

        for (String folder : folders) {
            // list() returns null for a missing folder, so cleanup must keep each folder and only
            // empty it.
            assertEquals(folder, 0, new File(folder).list().length);
        }
    }
}
