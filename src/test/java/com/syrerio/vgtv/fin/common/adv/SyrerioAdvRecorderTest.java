package com.syrerio.vgtv.fin.common.adv;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** Frequency capping: an ad shown its times of the day is excluded from the ad requests until the next day. */
@RunWith(RobolectricTestRunner.class)
public class SyrerioAdvRecorderTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SyrerioAdvRecorder.class, "mInstance", null); // it holds this test's context
    }

    @Test
    public void anAdUsedUpForTheDayIsExcludedUntilTheDayTurns() {
        SyrerioAdvRecorder recorder = fresh();
        assertEquals("", recorder.getTimeUpAdvIds());
        recorder.updateAdvRecord(1001, 2);
        recorder.updateAdvRecord(901, 0); // no limit
        assertEquals("", recorder.getTimeUpAdvIds());
        recorder = fresh(); // a new start counts on from the stored times
        recorder.updateAdvRecord(1001, 2);
        recorder.updateAdvRecord(901, 0);
        assertEquals("1001", recorder.getTimeUpAdvIds());
        assertEquals("1001", fresh().getTimeUpAdvIds()); // kept for the next start on the same day

        RuntimeEnvironment.getApplication().getSharedPreferences("SyrerioAdvRecorder", Context.MODE_PRIVATE).edit()
                .putString("TimeStamp", "2000-01-01").commit(); // the records are of an earlier day
        assertEquals("", fresh().getTimeUpAdvIds());
    }

    private static SyrerioAdvRecorder fresh() {
        ReflectionHelpers.setStaticField(SyrerioAdvRecorder.class, "mInstance", null);
        return SyrerioAdvRecorder.getInstance(RuntimeEnvironment.getApplication());
    }
}
