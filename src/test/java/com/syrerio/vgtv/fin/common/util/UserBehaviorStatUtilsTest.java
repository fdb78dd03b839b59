/*
 * Starts the app, then sends one request that gets a 404 and one whose body is not JSON. It then
 * checks the back end's log for the home page open event and for one error report per request.
 * Each report carries the failing URL percent-encoded in its query.
 */
package com.syrerio.vgtv.fin.common.util;

import android.os.Handler;
import android.os.Looper;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Behaviour events and the reports of failed and unreadable requests reach the statistics host. */
@RunWith(RobolectricTestRunner.class)
public class UserBehaviorStatUtilsTest {

    @Test
    public void eventsAndRequestFailuresAreReported() throws Exception {
        // A user id of -1 makes start-up register a guest, who gets id 1001 here, as the logged
        // event shows.
        TvUserInfoManager.gUserId = -1;
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(null);
            Handler handler = new Handler(Looper.getMainLooper());
            VogueInterfaceManager.requestJsonFromUrl(Globals.gVogueContentUrl + "/content/none", Globals.gToken, handler, 0);
            VogueInterfaceManager.requestJsonFromUrl(Globals.gVogueResUrl + "/html/page.html", Globals.gToken, handler, 0);
            // The half-second wait lets the asynchronous requests and their reports reach the log.
            tv.press("WAIT:500");
            String log = tv.backend().log().toString();
            assertTrue(log.contains("stat /stat?event=homePageOpenStat&userId=1001&plat=tv&"));
            assertTrue(log.contains("event=requestErrorStatData&url=http%3A%2F%2Fcontent.vendor.example%2Fcontent%2Fnone&code=404"));
            assertTrue(log.contains("event=jsonErrorStatData&url=http%3A%2F%2Fres.vendor.example%2Fhtml%2Fpage.html"));
        } finally {
            tv.stop();
        }
    }
}
