/*
 * Runs a full start-up on a set with no user. It checks that configuration sets the content host,
 * that the guest user is registered, and that start-up ends on the home screen by way of the home
 * intent action.
 */
package com.syrerio.vgtv.fin.common.activity;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void startUpConfiguresRegistersTheGuestAndStartsHome() throws Exception {
        TvUserInfoManager.gUserId = -1; // a new set: no user yet
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(null);
            assertTrue(tv.front() instanceof HomeActivity);
            // The content host comes from the configuration response of the simulated back end.
            assertEquals("http://content.vendor.example", Globals.gVogueContentUrl);
            // The back end registers the guest as user 1001, replacing the -1 set above.
            assertEquals(1001, TvUserInfoManager.gUserId);
            String last = tv.intents().get(tv.intents().size() - 1).getAction();
            assertEquals("com.syrerio.vgtv.fin.intent.action.home.tv", last);
        } finally {
            tv.stop();
        }
    }
}
