/*
 * Calls Common.updateStats directly after initConnections, without logging in, and reads the daily
 * counters back from Common.appPreference. One test stores today's date first, so the counts add
 * to the current day. The other stores an old date, so the call has to reset the counters and
 * store today before counting.
 */
package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;

import com.velvoro.astdialplus.common.Common;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatsTest extends StandInTestBase {

    @Before
    public void connect() {
        Common.initConnections(RuntimeEnvironment.getApplication());
    }

    @Test
    public void connectedSavesCountIntoTheStatOfTheirRetry() {
        Common.appPreference.setStatCurdate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // The last argument picks the per-retry counter: 2 and 3 each raise their own counter
        // once, stat1 stays 0 and DaySucc counts both.
        Common.updateStats(1, 1, 2);
        Common.updateStats(1, 1, 3);

        assertEquals(Integer.valueOf(0), Common.appPreference.getStatDayStat1());
        assertEquals(Integer.valueOf(1), Common.appPreference.getStatDayStat2());
        assertEquals(Integer.valueOf(1), Common.appPreference.getStatDayStat3());
        assertEquals(Integer.valueOf(2), Common.appPreference.getStatDaySucc());
    }

    @Test
    public void theFirstActionOfANewDayStartsTheCountsAfresh() {
        Common.appPreference.setStatCurdate("01/01/2020");
        Common.appPreference.setStatDaysucc(7);
        Common.appPreference.setStatDaystat2(4);
        // One stored contact is what DayTotal is expected to count once the reset has run.
        Common.dbManager.insertContact(1, 1, "Outbound", "A", "1", "", "", 0, 0, 0, 0, Common.SYNC_FRESH, "", "", "", "", "out");

        Common.updateStats(1, 1, 2);

        assertEquals(Integer.valueOf(0), Common.appPreference.getStatDaySucc());
        assertEquals(Integer.valueOf(0), Common.appPreference.getStatDayStat2());
        assertEquals(Integer.valueOf(1), Common.appPreference.getDayTotal());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), Common.appPreference.getStatCurDate());
    }
}
