/*
 * Robolectric tests of the Dial screen against the DialServer stub. dialAndSave drives one lead
 * through Dial, Disposition and Save, then returns to Dial, where onActivityResult shows the next
 * lead. The tests check the call request, the uploaded row and events, the fetch of more leads and
 * the empty case. They also check that break blocks dialling and logout, that logout opens the
 * exit screen, and what the lead status list shows.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.velvoro.astdialplus.activities.Dial;
import com.velvoro.astdialplus.activities.DispositionDynamic;
import com.velvoro.astdialplus.activities.ExitActivity;
import com.velvoro.astdialplus.activities.LeadStatus;
import com.velvoro.astdialplus.common.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DialServer;

public class DialTest extends StandInTestBase {

    /** Dials the lead shown, disposes it as a connected sale and goes back to the dial screen. */
    private void dialAndSave(Dial dial) {
        // Dial must come first, because Disposition is refused unless the lead is DIALLED.
        dial.findViewById(R.id.bdial).performClick();
        dial.findViewById(R.id.bdispo).performClick();
        DispositionDynamic dispo = next(DispositionDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
        assertTrue(dispo.isFinishing());
        // After returning, Dial loads the next lead, which the tests see in the name field.
        returnTo(dial, dispo);
    }

    @Test
    public void aLeadIsDialledThroughTheServerDisposedUploadedAndTheNextShown() throws Exception {
        Dial dial = openCampaign("Outbound", Dial.class);
        assertEquals("Ann Lee", text(dial, R.id.vname));
        assertEquals("5550101", text(dial, R.id.vtelnumber));

        dialAndSave(dial);

        JSONObject call = DialServer.calls.get(0);
        // The call is requested for the logged-in agent and the lead's number.
        assertEquals("agent1", call.getString("user"));
        assertEquals("5550101", call.getString("number"));
        JSONObject row = DialServer.uploadedLeads.get(0);
        assertEquals(101, row.getInt("serverid"));
        // The sub disposition (Paid now, 11) wins over its main one (Sale, 1).
        assertEquals("11", row.getString("status"));
        assertEquals("1", row.getString("connected"));
        assertEquals("gold", row.getString("info1"));
        assertEquals("out", row.getString("direction"));
        // Saving a disposition logs USER_DISPO as the latest event.
        assertEquals(Common.USER_DISPO, DialServer.events.get(DialServer.events.size() - 1).getInt("event"));
        assertEquals("Bob Ray", text(dial, R.id.vname));
        // The stored dial fields have moved on to the next lead.
        assertEquals(Integer.valueOf(102), Common.appPreference.getDialServerID());
    }

    @Test
    public void moreLeadsAreFetchedWhenThePhoneHasNoneAndNoneLeftIsToldToTheAgent() {
        Dial dial = openCampaign("Outbound", Dial.class);
        // Three saves bring the fourth lead, Di Fox, onto the screen.
        for (int i = 0; i < 3; i++) {
            dialAndSave(dial);
        }
        assertEquals("Di Fox", text(dial, R.id.vname));

        dialAndSave(dial);

        // With no lead left, the fields are blank and the no-leads toast is the latest one.
        assertEquals("", text(dial, R.id.vname));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialnoleads), ShadowToast.getTextOfLatestToast());
        // One upload for each of the four saves.
        assertEquals(4, DialServer.uploadedLeads.size());
    }

    @Test
    public void breakBlocksDialAndLogoutUntilResumeThenLogoutUploadsAndExits() throws Exception {
        Dial dial = openCampaign("Outbound", Dial.class);
        dial.findViewById(R.id.bbreak).performClick();
        assertEquals("RESUME", text(dial, R.id.bbreak));
        assertEquals(Common.USER_BREAK, DialServer.events.get(DialServer.events.size() - 1).getInt("event"));

        // Both presses are refused during the break: no call reaches the server, and the latest
        // toast is the break text.
        dial.findViewById(R.id.bdial).performClick();
        dial.findViewById(R.id.blogout).performClick();
        assertTrue(DialServer.calls.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.breaktime), ShadowToast.getTextOfLatestToast());

        dial.findViewById(R.id.bbreak).performClick();
        assertEquals("BREAK", text(dial, R.id.bbreak));
        assertEquals(3, DialServer.events.get(DialServer.events.size() - 1).getInt("event"));
        // After resume, logout is allowed; it logs USER_LOGOUT, finishes Dial and opens the exit
        // screen.
        dial.findViewById(R.id.blogout).performClick();

        assertEquals(Common.USER_LOGOUT, DialServer.events.get(DialServer.events.size() - 1).getInt("event"));
        assertTrue(dial.isFinishing());
        ExitActivity exit = next(ExitActivity.class);
        assertTrue(exit.findViewById(R.id.button).hasOnClickListeners());
    }

    @Test
    public void theLeadStatusListShowsTheSavedRows() {
        Dial dial = openCampaign("Outbound", Dial.class);
        dialAndSave(dial);

        shadowOf(dial).clickMenuItem(R.id.lead_status);
        LeadStatus status = next(LeadStatus.class);
        ListView list = status.findViewById(R.id.leadStatus);
        // Three stored rows are listed after one save.
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: the saved lead 101 was fetched first.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("101", text(row, R.id.lserverid));
        assertEquals("Ann Lee", text(row, R.id.lname));
        assertEquals("Outbound", text(row, R.id.lcampaign));
        assertEquals("1", text(row, R.id.lstat));
        // The row shows the start time that setLastDialedDetails stored.
        assertEquals(Common.appPreference.getDialStarttime(), text(row, R.id.lstarttime));
    }
}
