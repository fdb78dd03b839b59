package com.syrerio.vgtv.fin.common.network;

import android.app.Dialog;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyreRioNetReceiverTest {

    @Test
    public void eachLossShowsTheToastAndALossAfterConnectingTheNoNetworkDialog() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(null).press("NET_OFF");
            assertTrue(tv.front() instanceof Splash);
            assertEquals("网络没有连接 请设置网络", tv.toasts().get(tv.toasts().size() - 1));
            assertEquals("网络不可用，请检查网络设置", message(tv.dialog()));

            tv.press("DPAD_CENTER", "NET_OFF"); // still off: the toast again, no dialog
            assertEquals(2, tv.toasts().size());
            assertNull(tv.dialog());

            tv.press("NET_ON", "NET_OFF");
            assertEquals("网络不可用，请检查网络设置", message(tv.dialog()));
        } finally {
            tv.stop();
        }
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
