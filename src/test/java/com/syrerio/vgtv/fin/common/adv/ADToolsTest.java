package com.syrerio.vgtv.fin.common.adv;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.common.activity.WebViewActivity;
import com.syrerio.vgtv.fin.tv.activity.DetailsActivity;
import com.syrerio.vgtv.fin.tv.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad click routing by the link's path, through the receiver of the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class ADToolsTest {

    @Test
    public void playOpensDetailsWebViewTheFullScreenPageAndBrowserAViewIntent() throws Exception {
        TvUserInfoManager.gUserId = -1; // a new set: the guest 1001 registers
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(null);
            // The play path carries vid, vidx and vtype, and they arrive as extras on the details
            // intent.
            click(tv, "goto://vgtv/play?vid=202&vidx=2&vtype=1");
            assertTrue(tv.front() instanceof DetailsActivity);
            Intent details = last(tv);
            assertEquals(202L, details.getLongExtra("vid", 0));
            assertEquals(2, details.getIntExtra("vidx", 0));
            assertTrue(details.getBooleanExtra("themeMode", false)); // vtype 1
            tv.press("BACK");

            // fullScreen=true gives the 1920-wide container with the close button gone, unlike the
            // boxed 806 in WebViewActivityTest.
            click(tv, "goto://vgtv/webView?fullScreen=true&webUrl=http://ad.vendor.example/html/page.html?adId=901");
            assertTrue(tv.front() instanceof WebViewActivity);
            assertEquals(1920, tv.front().findViewById(R.id.webview_container_id).getWidth());
            assertEquals(View.GONE, tv.front().findViewById(R.id.webview_close_id).getVisibility());
            tv.press("BACK");

            // The browser path opens no screen of the app: it sends an ACTION_VIEW intent and Home
            // stays in front.
            click(tv, "goto://vgtv/browser?url=http://ad.vendor.example/html/page.html?adId=1001");
            assertTrue(tv.front() instanceof HomeActivity); // no screen of the app: the set's browser
            assertEquals(Intent.ACTION_VIEW, last(tv).getAction());
            assertTrue(last(tv).getDataString().startsWith("http://ad.vendor.example/html/page.html?adId=1001&userId=1001&"));

            int opened = tv.intents().size(); // the same page broadcast from another app opens nothing
            PackageInfo other = new PackageInfo();
            other.packageName = "com.other.app";
            // The package is installed in the shadow package manager so that createPackageContext
            // can build a context for it.
            shadowOf(tv.front().getPackageManager()).installPackage(other);
            // The browser action is sent with a URL from that other package's context; the
            // recorded intent count below must not change.
            tv.front().createPackageContext(other.packageName, 0).sendBroadcast(
                    new Intent(ADTools.SWITCH_TO_BROWSER_ACTION).putExtra(ADTools.EXTRA_URL, "http://other.example/"));
            tv.press("WAIT:500");
            assertEquals(opened, tv.intents().size());
        } finally {
            tv.stop();
        }
    }

    /**
     * Passes 0 as the first argument and the front activity as the context, then waits 500
     * simulated ms for the routing to finish.
     */
    private static void click(TvDevice tv, String actionUrl) {
        ADTools.goToSyreRio(0, actionUrl, tv.front());
        tv.press("WAIT:500");
    }

    /**
     * Most recently recorded intent; it throws if none is recorded.
     */
    private static Intent last(TvDevice tv) {
        return tv.intents().get(tv.intents().size() - 1);
    }
}
