/*
 * Tests the download job rules directly. Covered are WAITING while every pool thread is busy,
 * PAUSE that survives a simulated restart, PAUSE without wifi unless the "system" preference flag
 * allows it, ERROR when a finished file goes missing, and ERROR when the server refuses. The
 * static helpers are shared with DetailsItemDownloadManagerTest. boot gives fresh storage and
 * singletons, restart mimics a new process, episode builds a VideoInfo, files lists a save folder,
 * and waitFor polls the main looper. Tests must call boot before anything else so that leftover
 * state is cleared.
 */
package com.syrerio.vgtv.fin.common.download;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.download.db.DownloadDBManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;
import com.syrerio.vgtv.fin.common.download.task.ExecutorWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the download job rests on: states, waiting and pausing, the database across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * The Robolectric application context, used for download calls and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pausedWhileWaitingItStaysPausedAcrossARestartAndResumes() throws Exception {
        TvDevice tv = boot();
        try {
            DetailsItemDownloadManager manager = started();
            // The executor that runs download tasks; the test fills it to force the WAITING state.
            ExecutorWithListener executor = DownloadService.getDownloadManager().getThreadPool().getExecutor();
            CountDownLatch busy = new CountDownLatch(1);
            // maximumPoolSize tasks, each blocked on the latch, leave no thread free, so the
            // episode's task cannot start.
            for (int i = 0; i < executor.getMaximumPoolSize(); i++) {
                executor.execute(() -> {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so that the pool thread can see it.
                        Thread.currentThread().interrupt();
                    }
                });
            }
            manager.setDownloadItem(context, episode(203, 1), true);
            assertEquals(DownloadManager.WAITING, manager.getDownloadState(203, 1));
            assertTrue(manager.isDownloading(203, 1));
            // false pauses the task while it is still WAITING; it never reaches a thread.
            manager.setDownloadItem(context, episode(203, 1), false);
            busy.countDown();
            // Waits until the blocked tasks and anything after them have left the pool threads.
            waitFor(() -> executor.getActiveCount() == 0);
            assertEquals(DownloadManager.PAUSE, manager.getDownloadState(203, 1));
            assertEquals(Collections.emptyList(), files(203, 1));

            // Singletons and the database helper are dropped, so the PAUSE state below can only
            // come from the stored row.
            restart();
            manager = started();
            assertEquals(DownloadManager.PAUSE, manager.getDownloadState(203, 1));
            manager.setDownloadItem(context, episode(203, 1), true);
            // manager is reassigned, so the lambda needs this effectively final copy.
            DetailsItemDownloadManager resumed = manager;
            waitFor(() -> resumed.isDownloaded(203, 1));
            assertEquals(4, files(203, 1).size());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void withoutWifiATaskWaitsPausedUnlessTheSettingAllowsIt() throws Exception {
        TvDevice tv = boot();
        try {
            // The network goes off before the manager starts, so a new task has no wifi.
            tv.press("NET_OFF");
            DetailsItemDownloadManager manager = started();
            manager.setDownloadItem(context, episode(204, 1), true);
            idle();
            assertEquals(DownloadManager.PAUSE, manager.getDownloadState(204, 1));
            assertEquals(Collections.emptyList(), files(204, 1));
            // 20 and 41 concatenate to "2041", the same as 204 and 1. The two rows counted below
            // show that the tasks are kept apart.
            manager.setDownloadItem(context, episode(20, 41), true); // digits as those of 204 and 1
            idle();
            assertEquals(2, DownloadDBManager.INSTANCE.getAll().size());

            // Flag 1 in the "system" preferences allows downloads without wifi, so the next
            // episode finishes.
            context.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putInt("flag", 1).commit();
            manager.setDownloadItem(context, episode(204, 2), true);
            waitFor(() -> manager.isDownloaded(204, 2));
            assertEquals(4, files(204, 2).size());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void aFinishedEpisodeMissingAFileTurnsToErrorAndAddingItAgainCompletesIt() throws Exception {
        TvDevice tv = boot();
        try {
            DetailsItemDownloadManager manager = started();
            manager.setDownloadItem(context, episode(205, 1), true);
            waitFor(() -> manager.isDownloaded(205, 1));
            // One segment of a finished episode is deleted by hand.
            assertTrue(new File(DownloadManager.getSavePath(205, 1, false), "middle_1.ts").delete());

            // The missing file turns both the reported state and the stored row to ERROR.
            assertEquals(DownloadManager.ERROR, manager.getDownloadState(205, 1));
            assertEquals(DownloadManager.ERROR, DownloadDBManager.INSTANCE.getAll().get(0).getState());
            // Adding the episode again downloads the missing segment and ends with all four files.
            manager.setDownloadItem(context, episode(205, 1), true);
            waitFor(() -> manager.isDownloaded(205, 1));
            assertEquals(Arrays.asList("middle.m3u8", "middle_0.ts", "middle_1.ts", "middle_2.ts"), files(205, 1));
        } finally {
            tv.stop();
        }
    }

    @Test
    public void anEpisodeTheServerRefusesEndsInError() throws Exception {
        TvDevice tv = boot();
        try {
            DetailsItemDownloadManager manager = started();
            // Album 999 is one the back end refuses; the task ends in ERROR with no files.
            manager.setDownloadItem(context, episode(999, 1), true);
            waitFor(() -> manager.getDownloadState(999, 1) == DownloadManager.ERROR);
            DownloadInfo row = DownloadDBManager.INSTANCE.getAll().get(0);
            assertEquals(DownloadManager.ERROR, row.getState());
            assertEquals(Collections.emptyList(), files(999, 1));

            // Pointing the content host at a missing path makes the file list unavailable, so even
            // album 201 ends in ERROR.
            Globals.gVogueContentUrl = BackEnd.CONTENT + "/gone"; // the file list is not found
            manager.setDownloadItem(context, episode(201, 1), true);
            waitFor(() -> manager.getDownloadState(201, 1) == DownloadManager.ERROR);
        } finally {
            tv.stop();
        }
    }

    // ---- a fresh set, as the details page starts the download manager

    /** The back end and the proxy, the host the start-up configuration sets, a fresh process and storage. */
    static TvDevice boot() throws Exception {
        // The host is set directly, because no start-up configuration runs in these tests.
        TvDevice tv = TvDevice.boot();
        Globals.gVogueContentUrl = BackEnd.CONTENT;
        restart();
        // The parent of the target folder is deleted, so no earlier test's files remain.
        File root = new File(DownloadManager.DM_TARGET_FOLDER).getParentFile();
        TvDevice.delete(root);
        return tv;
    }

    /** What a new process has: no download manager yet, the database not open. */
    static void restart() {
        // Clearing both singletons makes the next getInstance build new managers.
        ReflectionHelpers.setStaticField(DownloadManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DetailsItemDownloadManager.class, "mInstance", null);
        // The helper is closed before its field is cleared, so the old database connection is not
        // left open.
        SQLiteOpenHelper helper = ReflectionHelpers.getField(DownloadDBManager.INSTANCE, "mHelper");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setField(DownloadDBManager.INSTANCE, "mHelper", null);
    }

    private static DetailsItemDownloadManager started() {
        DetailsItemDownloadManager manager = DetailsItemDownloadManager.getInstance();
        manager.setOnItemDownloadListener(null);
        return manager;
    }

    /**
     * The album id is vid and the video id is idx; the name is only descriptive.
     */
    static VideoInfo episode(long vid, int idx) {
        VideoInfo info = new VideoInfo();
        info.setAlbumId(vid);
        info.setVideoId(idx);
        info.setVideoName("video " + vid + " episode " + idx);
        return info;
    }

    /** The names of the episode's files in storage, each printed. */
    static List<String> files(long vid, int idx) {
        List<String> names = new ArrayList<>();
        // listFiles returns null when the folder does not exist, so a missing folder gives an
        // empty list.
        File[] files = new File(DownloadManager.getSavePath(vid, idx, false)).listFiles();
        for (File f : files != null ? files : new File[0]) {
            System.out.println("[download] " + f + " (" + f.length() + " bytes)");
            names.add(f.getName());
        }
        // Sorted, because listFiles returns files in no set order.
        Collections.sort(names);
        return names;
    }

    /**
     * Up to 400 rounds of main-looper idle plus a 25 ms sleep, about 10 seconds, then one last
     * idle before the assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, where download callbacks are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
