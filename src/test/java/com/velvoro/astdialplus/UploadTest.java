/*
 * Checks two upload paths. Events saved while DialServer is stopped stay in the local queue until
 * SrvrUploadEvents runs with the server back. A recording put in the to-upload folder is sent by
 * UploadService to the FTP server and then moved to the sent folder.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.services.SrvrUploadEvents;
import com.velvoro.astdialplus.services.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import stubs.DialServer;
import stubs.FtpStandIn;

public class UploadTest extends StandInTestBase {

    @Test
    public void queuedEventsStayWhileTheServerIsDownAndLeaveOnceItAnswersOk() throws Exception {
        login("agent1");
        assertEquals(0, Common.dbManager.fetchevents().getCount());

        // Login's event was already accepted, so the queue starts at 0 and the count of 1 below is
        // the break event alone.
        DialServer.stop();
        Common.saveandUploadEvent(RuntimeEnvironment.getApplication(), Common.USER_BREAK, "on break");
        assertEquals(1, Common.dbManager.fetchevents().getCount());

        // start clears events, so index 0 afterwards is the resent break event.
        DialServer.start(443);
        // Runs on the calling thread, since the AsyncTask executor was replaced in the base class.
        new SrvrUploadEvents(Common.dbManager).execute();
        assertEquals(0, Common.dbManager.fetchevents().getCount());
        assertEquals("on break", DialServer.events.get(0).getString("addinfo"));
    }

    @Test
    public void aRecordingReachesTheFtpServerAndMovesToTheSentFolder() throws Exception {
        login("agent1");
        FtpStandIn.start(21);
        File recording = new File(Common.CRTOFTP_LOCATION, "call-101.amr");
        try (FileWriter out = new FileWriter(recording)) {
            out.write("voice");
        }

        Robolectric.buildService(UploadService.class, new Intent()).create().startCommand(0, 1);

        File sent = new File(Common.CRFTPED_LOCATION, "call-101.amr");
        File uploaded = new File(FtpStandIn.HOME, "files/demo/Recordings/call-101.amr");
        // Polls up to 100 times at 100 ms, about ten seconds, for the moved file before asserting.
        for (int i = 0; i < 100 && !sent.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(sent.exists());
        assertTrue(uploaded.exists());
        // 5 is the byte length of the text written above.
        assertEquals(5, uploaded.length());
    }
}
