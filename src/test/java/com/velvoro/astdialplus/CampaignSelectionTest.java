/*
 * Robolectric tests of the campaign choice screen against the stubbed server. Choosing an autodial
 * campaign must store its settings in AppPreference, fill both disposition lists and open Dial.
 * Pressing the button with no campaign picked must show a toast, keep the screen open and start
 * nothing.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvoro.astdialplus.activities.CampaignSelection;
import com.velvoro.astdialplus.activities.Dial;
import com.velvoro.astdialplus.common.Common;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CampaignSelectionTest extends StandInTestBase {

    @Test
    public void choosingAnAutodialCampaignStoresItsSettingsLoadsDispositionsAndOpensDial() {
        openCampaign("Outbound", Dial.class);

        assertEquals("Outbound", Common.appPreference.getDialCampaign());
        assertEquals(Integer.valueOf(1), Common.appPreference.getCampaignMode());
        assertTrue(Common.appPreference.getOutgoingRecording());
        assertFalse(Common.appPreference.getMaskNumber());
        assertTrue(Common.appPreference.getDialScreenActive());
        // Two connected dispositions, with the first having two sub dispositions; the second
        // not-connected one is "Busy".
        assertEquals(2, Common.cdispo.size());
        assertEquals(2, Common.cdispo.get(0).getSubDispo().size());
        assertEquals("Busy", Common.ncdispo.get(1).getDisponame());
    }

    @Test
    public void nothingPickedIsRefusedWithAToast() {
        CampaignSelection selection = login("agent1");
        // Pressing the button before any campaign is picked.
        selection.findViewById(R.id.button).performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nocampselected), ShadowToast.getTextOfLatestToast());
        // The refusal keeps the screen open and starts no activity.
        assertFalse(selection.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
