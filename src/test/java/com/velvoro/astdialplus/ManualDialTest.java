package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velvoro.astdialplus.activities.DialManualActivity;
import com.velvoro.astdialplus.activities.DispositionManualDynamic;
import com.velvoro.astdialplus.common.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import stubs.DialServer;

public class ManualDialTest extends StandInTestBase {

    @Before
    public void noCallPending() throws Exception {
        setStatic(DialManualActivity.class, "leadStatus", 0);
    }

    private int lastEvent() throws Exception {
        return DialServer.events.get(DialServer.events.size() - 1).getInt("event");
    }

    @Test
    public void aTypedNumberIsDialledDisposedAndUploadedAsALocalLead() throws Exception {
        DialManualActivity manual = openCampaign("Manual", DialManualActivity.class);
        Common.appPreference.setCallDirection(Common.CDIR_OUT);
        ((EditText) manual.findViewById(R.id.vname)).setText("Eve Moss");
        ((EditText) manual.findViewById(R.id.vtelnumber)).setText("5550199");
        manual.findViewById(R.id.dialbutton).performClick();
        assertEquals("5550199", DialServer.calls.get(0).getString("number"));

        manual.findViewById(R.id.bdispo).performClick();
        assertEquals(Common.USER_DISPO, lastEvent());
        DispositionManualDynamic dispo = next(DispositionManualDynamic.class);
        dispo.findViewById(R.id.cbutton).performClick();
        dispo.findViewById(R.id.savebutton).performClick();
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
    public void breakThenResumeLogsBothAndFlipsTheButton() throws Exception {
        DialManualActivity manual = openCampaign("Manual", DialManualActivity.class);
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
            new File(folder, "call.amr").createNewFile();
        }

        shadowOf(manual).clickMenuItem(R.id.cleanup);

        for (String folder : folders) {
            assertEquals(folder, 0, new File(folder).list().length);
        }
    }
}
