/*
 * Boots a simulated set and starts the splash screen with no intent, with the network off or the
 * back end stopped. It then checks that the no-network dialog appears, and what its confirm button
 * does once the network returns. A user id stored in the shared preferences decides the outcome:
 * with one, start-up reaches the home action; without one, the quit broadcast is sent. The last
 * recorded intent action and the application's sent broadcasts are the only signals read.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.Intent;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up on a set without network or server: it stops at the no-network dialog, whose confirm goes on or quits. */
@RunWith(RobolectricTestRunner.class)
public class SplashOfflineTest {
    /**
     * Action of the intent that start-up sends once it reaches home; the last recorded intent
     * carries it only then.
     */
    private static final String HOME = "com.syrerio.vgtv.fin.intent.action.home.tv";

    @Test
    public void withAKnownUserTheConfirmGoesOnWithoutTheUpdateCheck() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("lekandata", 0).edit()
                .putLong("syreRioUserId", 1001).commit(); // the app ran on this set before
        TvDevice tv = TvDevice.boot();
        try {
            // An optional update is offered so that the later assertion can show that the check is
            // skipped on the way to home.
            tv.backend().setUpdate("optional");
            // The network goes off before start, so the first network check fails. press returns
            // the device, which lets start chain onto it.
            tv.press("NET_OFF").start(null);
            TextView message = (TextView) tv.dialog().findViewById(android.R.id.message);
            assertEquals("网络不可用，请检查网络设置", message.getText().toString());
            assertFalse(HOME.equals(last(tv)));

            // The network comes back before the confirm. idle then runs the queued main-looper
            // work so that the resulting intent is recorded.
            tv.press("NET_ON", "DPAD_CENTER").idle();
            assertEquals(HOME, last(tv)); // and no update dialog on the way
            assertFalse(quitSent());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void withNoUserTheConfirmQuits() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            // No user id is stored here, so after the same offline start and confirm the app
            // broadcasts its quit action and never starts home.
            tv.press("NET_OFF").start(null).press("NET_ON", "DPAD_CENTER").idle();
            assertTrue(quitSent());
            assertFalse(HOME.equals(last(tv)));
        } finally {
            tv.stop();
        }
    }

    @Test
    public void aConfigurationRequestThatFailsOnlineShowsTheDialogToo() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            tv.backend().stop(); // the network is up, but the server doesn't answer
            tv.start(null);
            TextView message = (TextView) tv.dialog().findViewById(android.R.id.message);
            assertEquals("网络不可用，请检查网络设置", message.getText().toString());
        } finally {
            tv.stop();
        }
    }

    /**
     * Action of the most recently recorded intent. It throws IndexOutOfBoundsException if no
     * intent has been recorded yet.
     */
    private static String last(TvDevice tv) {
        return tv.intents().get(tv.intents().size() - 1).getAction();
    }

    /**
     * Scans the broadcasts the Robolectric shadow of the application recorded, looking for the
     * quit action; it returns false when there are none.
     */
    private static boolean quitSent() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.vogue.ezine.ACTION_VOGUE_APP_QUIT".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
