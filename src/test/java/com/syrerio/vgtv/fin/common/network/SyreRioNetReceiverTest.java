/*
 * Switches the simulated connection off and on and checks what the user sees each time. Every loss
 * shows the no-network toast. The dialog appears on the first loss and on a loss after a
 * reconnect, but not on a second loss while still offline.
 */
package com.syrerio.vgtv.fin.common.network;

import android.app.Dialog;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SyreRioNetReceiverTest {

    @Test
    public void eachLossShowsTheToastAndALossAfterConnectingTheNoNetworkDialog() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            // Counting the toasts already shown lets the assertions look only at the ones this
            // test causes.
            int toasts = tv.start(null).toasts().size();
            tv.press("NET_OFF");
            assertEquals("网络没有连接 请设置网络", tv.toasts().get(toasts));
            assertEquals("网络不可用，请检查网络设置", message(tv.dialog()));

            tv.press("DPAD_CENTER", "NET_OFF"); // still off: the toast again, no dialog
            assertEquals(toasts + 2, tv.toasts().size());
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
