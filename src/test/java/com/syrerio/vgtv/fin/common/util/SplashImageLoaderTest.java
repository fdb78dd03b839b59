package com.syrerio.vgtv.fin.common.util;

import android.content.SharedPreferences;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash ad: fetched and kept at one start, shown at the next start of the app. */
@RunWith(RobolectricTestRunner.class)
public class SplashImageLoaderTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SplashImageLoader.class, "mInstance", null);
        Globals.gHasAdv = false;
    }

    @Test
    public void theAdFetchedAtOneStartIsShownAtTheNext() throws Exception {
        TvDevice tv = start();
        assertTrue(tv.front() instanceof HomeActivity);
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("SplashAd", 0);
        assertEquals(1701, kept.getInt("adId", 0));
        assertEquals(3, kept.getInt("time", 0)); // seconds on screen
        for (String name : new String[] {kept.getString("image", ""), kept.getString("mask", "")}) {
            assertTrue(new File(Utils.getAccessableStorageFolderFile() + "/vogue/" + name).length() > 0);
        }
        assertFalse(tv.backend().log().toString().contains("tid=17"));
        tv.press("BACK", "DPAD_CENTER"); // quit from Home
        tv.stop();

        tv = start();
        try {
            // the cached image shown, then Splash goes on to Home
            assertTrue(tv.backend().log().toString().contains("adstat /2?tid=17&adid=1701&"));
            assertTrue(tv.backend().log().toString().contains("adstat /3?tid=17&adId=1701&"));
        } finally {
            tv.stop();
        }
    }

    /** A start of the app in a new process: the set's files and preferences stay, memory is fresh. */
    private static TvDevice start() throws Exception {
        ReflectionHelpers.setStaticField(SplashImageLoader.class, "mInstance", null);
        TvUserInfoManager.gUserId = -1;
        TvDevice tv = TvDevice.boot();
        tv.backend().setAds(true);
        tv.start(null);
        for (int i = 0; i < 20 && !(tv.front() instanceof HomeActivity); i++) {
            tv.press("WAIT:1000"); // the start image stays 3 s of the set's time
        }
        return tv;
    }
}
