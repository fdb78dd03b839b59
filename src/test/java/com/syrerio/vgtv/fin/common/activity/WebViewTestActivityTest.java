/*
 * Starts the web-view test screen by its action and checks two things: that a JavaScript interface
 * is registered on the WebView, and that the last URL loaded is a javascript: call that asks the
 * page for its height.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTestActivityTest {

    @Test
    public void loadsTheTestPageAndAsksItForItsHeight() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(new Intent("com.syrerio.vgtv.fin.intent.action.webviewtest"));
            WebView web = (WebView) tv.front().findViewById(R.id.webview_id);
            // The page can only call back once an interface is registered under this name.
            assertNotNull(shadowOf(web).getJavascriptInterface("vogueJsInterface"));
            // the set loaded the page from the back end, then the screen asked it for its height
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.vogueJsInterface.getHeight("));
        } finally {
            tv.stop();
        }
    }
}
