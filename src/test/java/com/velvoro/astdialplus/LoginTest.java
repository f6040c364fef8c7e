/*
 * Logs in through LoginActivity against DialServer and checks what Common's campaign lists and the
 * campaign screen hold for an agent with three campaigns and for one with none.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvoro.astdialplus.activities.CampaignSelection;
import com.velvoro.astdialplus.common.Common;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.DialServer;

public class LoginTest extends StandInTestBase {

    @Test
    public void loginLoadsTheAgentsCampaignsAndLogsEventOne() throws Exception {
        CampaignSelection selection = login("agent1");

        // The five lists are checked entry by entry in the same order as the campaign names.
        assertEquals(Arrays.asList("Outbound", "Manual", "Inbound"), Common.campaigns);
        assertEquals(Arrays.asList(1, 2, 4), Common.campaignAutodial);
        assertEquals(Arrays.asList(false, false, true), Common.campaignIncomingRecording);
        assertEquals(Arrays.asList(true, false, false), Common.campaignOutgoingRecording);
        assertEquals(Arrays.asList(false, false, true), Common.campaignMaskNumber);
        RadioGroup group = selection.findViewById(R.id.rgCampaign);
        assertEquals(3, group.getChildCount());
        assertEquals("Inbound", ((RadioButton) group.getChildAt(2)).getText().toString());
        // DialServer.start clears events, so index 0 is the first event sent in this test, which
        // must be login's.
        assertEquals(Common.USER_LOGIN, DialServer.events.get(0).getInt("event"));
        assertEquals("agent1", DialServer.events.get(0).getString("user"));
    }

    @Test
    public void anAgentWithoutCampaignsIsToldAndCanOnlyExit() {
        // getcampaigns gives an empty array when the user has no list in the data or an empty one,
        // and the only button left then reads Exit.
        CampaignSelection selection = login("agent2");

        assertTrue(Common.campaigns.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nocampaigns), ShadowToast.getTextOfLatestToast());
        assertEquals("Exit", ((Button) selection.findViewById(R.id.button)).getText().toString());
    }
}
