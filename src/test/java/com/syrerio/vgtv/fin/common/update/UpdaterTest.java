/*
 * Runs the update check at start-up against a back end that offers an optional or a forced update.
 * Accepting downloads the APK under a progress dialog and then asks to install. Installing starts
 * the package installer on the saved file and broadcasts the app-quit action. Declining an
 * optional update lets start-up go on to the home intent. Declining a forced one sends the quit
 * broadcast and never reaches home.
 */
package com.syrerio.vgtv.fin.common.update;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final String QUIT = "com.android.vogue.ezine.ACTION_VOGUE_APP_QUIT";
    private static final String HOME = "com.syrerio.vgtv.fin.intent.action.home.tv";

    @Test
    public void acceptedUpdateDownloadsTheApkWithProgressThenStartsTheInstaller() throws Exception {
        TvDevice tv = startUp("optional");
        try {
            assertTrue(text(tv.dialog()).contains("发现新版本"));
            tv.press("DPAD_CENTER"); // 更新
            Dialog progress = null;
            // The progress dialog is picked out from all dialogs shown so far by its progress bar;
            // if several match, the last one wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.findViewById(R.id.dialog_progress_id) != null) {
                    progress = d;
                }
            }
            assertNotNull(progress);
            assertEquals("正在下载新版本", ((TextView) progress.findViewById(R.id.progress_dialog_label_id)).getText().toString());
            assertEquals("请稍候…", ((TextView) progress.findViewById(R.id.progress_dialog_message_id)).getText().toString());
            byte[] apk = Files.readAllBytes(new File("stubs/server/data/update.apk").toPath());
            ProgressBar bar = (ProgressBar) progress.findViewById(R.id.dialog_progress_id);
            // The maximum and the final progress both equal the APK's byte count, so the bar was
            // sized from the whole download and finished full.
            assertEquals(apk.length, bar.getMax());
            assertEquals(apk.length, bar.getProgress());
            assertFalse(progress.isShowing());
            assertTrue(text(tv.dialog()).contains("新版本已下载完成"));

            tv.press("DPAD_CENTER"); // 安装
            Intent install = tv.intents().get(tv.intents().size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("file", install.getData().getScheme());
            assertTrue(install.getData().getPath().endsWith("/Vogue/temp/Vogue.apk"));
            // Byte-for-byte equality shows the saved file is the served APK and not a partial
            // download.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            assertTrue(quitSent());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void declinedOptionalUpdateGoesOnWithStartUp() throws Exception {
        TvDevice tv = startUp("optional");
        try {
            // RIGHT moves focus from the update button to the decline button, and OK presses it;
            // idle lets start-up carry on toward Home.
            tv.press("DPAD_RIGHT", "DPAD_CENTER").idle(); // 以后再说
            assertEquals(HOME, tv.intents().get(tv.intents().size() - 1).getAction());
            assertFalse(quitSent());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void declinedForcedUpdateQuitsTheApp() throws Exception {
        TvDevice tv = startUp("forced");
        try {
            tv.press("DPAD_RIGHT", "DPAD_CENTER").idle(); // 以后再说
            assertTrue(quitSent());
            // Finding no home intent anywhere in the list shows that the forced decline stopped
            // start-up instead of letting it continue.
            for (Intent i : tv.intents()) {
                assertFalse(HOME.equals(i.getAction()));
            }
        } finally {
            tv.stop();
        }
    }

    /** Start-up against a back end that serves the update XML of the given mode, up to its dialog. */
    private static TvDevice startUp(String mode) throws Exception {
        TvDevice tv = TvDevice.boot();
        // The mode is set before start so that the update check made during start-up sees it.
        tv.backend().setUpdate(mode);
        tv.start(null);
        return tv;
    }

    private static boolean quitSent() {
        // Scans every broadcast the application sent during the test, so a quit sent at any point
        // counts.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (QUIT.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String text(Dialog d) {
        // A missing dialog or message view gives an empty string, so the contains checks fail as
        // assertions instead of throwing.
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
