/*
 * Turns ads on in the simulated back end and opens Home's first tile so that its details page
 * plays the pre-roll. The test waits for the banner to take focus, then clicks it. The click must
 * report an ad statistic and open a boxed web page with the user id in its URL. The close button
 * returns to details, and BACK leaves details again. The static ad flag is reset at the end.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.view.View;
import android.webkit.WebView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.activity.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pre-roll banner whose link is /webView opens the ad page in a box; its close button shuts it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void bannerLinkOpensTheAdPageInABoxThatTheCloseButtonShuts() throws Exception {
        TvUserInfoManager.gUserId = -1; // a new set: the guest 1001 registers
        TvDevice tv = TvDevice.boot();
        try {
            // Without this the back end serves no ads, and no pre-roll banner would appear.
            tv.backend().setAds(true);
            tv.start(null).press("DPAD_CENTER"); // Home's first tile: its details page plays the pre-roll
            // Polls at most 40 times with 500 ms simulated waits, about 20 seconds in total, until
            // the banner holds focus.
            for (int i = 0; i < 40 && !"pre_adv_banner_id".equals(tv.focused()); i++) {
                tv.press("WAIT:500"); // the second clip's banner takes the focus
            }
            tv.press("DPAD_CENTER");
            assertTrue(tv.front() instanceof WebViewActivity);
            // The click is reported to the back end's ad statistics before the page opens.
            assertTrue(tv.backend().log().toString().contains("adstat /4?tid=8&adid=802&"));
            WebView web = (WebView) tv.front().findViewById(R.id.webview_id);
            // The page URL carries the ad id and the registered guest's user id, appended after
            // the link's own query.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://ad.vendor.example/html/page.html?adId=802&userId=1001&"));
            // 806 is the boxed width. The full-screen case in ADToolsTest measures 1920 and hides
            // the close button.
            assertEquals(806, tv.front().findViewById(R.id.webview_container_id).getWidth());
            assertEquals(View.VISIBLE, tv.front().findViewById(R.id.webview_close_id).getVisibility());
            assertEquals("webview_close_id", tv.focused());

            tv.press("DPAD_CENTER");
            assertTrue(tv.front() instanceof DetailsActivity);
            // BACK is pressed until the front screen is no longer a details page.
            while (tv.front() instanceof DetailsActivity) {
                tv.press("BACK");
            }
        } finally {
            // Globals.gHasAdv is a static field, so it is cleared here whether the test passed or
            // not.
            Globals.gHasAdv = false;
            tv.stop();
        }
    }
}
