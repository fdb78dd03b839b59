/*
 * Drives the download manager the way the details page does. Two episodes of video 201 are queued
 * with a listener that records events as strings, and the test waits until both are downloaded. It
 * then checks the files on disk and the database rows. Removing one task must delete its folder
 * and its row and leave the other episode untouched. The fresh set, the episode builder, the file
 * listing and the polling all come from DownloadManagerTest.
 */
package com.syrerio.vgtv.fin.common.download;

import android.content.Context;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.download.db.DownloadDBManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailsItemDownloadManagerTest {

    /** The download manager, as the details page calls it: two episodes of video 201 downloaded, one removed. */
    @Test
    public void downloadsTwoEpisodesIntoStorageAndRemovingOneDeletesItsFiles() throws Exception {
        // Fresh storage and singletons reset, with the content host set as start-up would set it.
        TvDevice tv = DownloadManagerTest.boot();
        try {
            Context context = RuntimeEnvironment.getApplication();
            final List<String> events = new ArrayList<>();
            final DetailsItemDownloadManager manager = DetailsItemDownloadManager.getInstance();
            // Each callback appends a line such as "added 201/1"; the containsAll check at the end
            // reads the list.
            manager.setOnItemDownloadListener(new DetailsItemDownloadManager.OnItemDownloadListener() {
                public void onDownloadStateChanged(boolean added, VideoInfo info) {
                    events.add("added " + info.getAlbumId() + "/" + info.getVideoId());
                }

                public void onDelete(long albumId, int videoId) {
                    events.add("deleted " + albumId + "/" + videoId);
                }

                public void onFinish(VideoInfo info) {
                    events.add("finished " + info.getAlbumId() + "/" + info.getVideoId());
                }
            });
            for (int idx = 1; idx <= 2; idx++) {
                // true starts the download. Episode idx of album 201 becomes the task for 201/idx.
                manager.setDownloadItem(context, DownloadManagerTest.episode(201, idx), true);
            }
            // Polls the main looper at most 400 times, 25 ms apart, until both episodes are
            // reported downloaded.
            DownloadManagerTest.waitFor(() -> manager.isDownloaded(201, 1) && manager.isDownloaded(201, 2));

            for (int idx = 1; idx <= 2; idx++) {
                // Each finished episode holds a playlist and three segments; the names are sorted
                // before comparison.
                assertEquals(Arrays.asList("middle.m3u8", "middle_0.ts", "middle_1.ts", "middle_2.ts"),
                        DownloadManagerTest.files(201, idx));
            }
            List<DownloadInfo> rows = DownloadDBManager.INSTANCE.getAll();
            for (DownloadInfo row : rows) {
                System.out.println("[db] " + row + " httpUrl=" + row.getHttpUrl());
                assertEquals(DownloadManager.FINISH, row.getState());
                // Once finished, a row's httpUrl points at the local playlist in the episode's
                // save folder instead of the remote address.
                assertEquals(DownloadManager.getSavePath(201, row.getVideoId(), false) + "middle.m3u8", row.getHttpUrl());
            }
            assertEquals(2, rows.size());
            // With both tasks finished, the download count is 0.
            assertEquals(0, manager.getDownloadCount());

            // The task key for album 201, video 1 selects the task to remove; removing it deletes
            // the folder and the database row.
            DownloadService.getDownloadManager().removeTask(DownloadManager.getTaskKey(201, 1));
            File removed = new File(DownloadManager.getSavePath(201, 1, false));
            System.out.println("[download] removed 201/1: " + removed + " exists " + removed.exists());
            assertFalse(removed.exists());
            assertEquals(4, DownloadManagerTest.files(201, 2).size());
            rows = DownloadDBManager.INSTANCE.getAll();
            assertEquals(1, rows.size());
            assertEquals(2, rows.get(0).getVideoId());
            // A removed episode reports NONE, not PAUSE or ERROR.
            assertEquals(DownloadManager.NONE, DownloadService.getDownloadManager().getDownloadState(201, 1));
            // Only membership is checked: order and extra events are allowed, and the event list
            // is the failure message.
            assertTrue(events.toString(), events.containsAll(Arrays.asList("added 201/1", "added 201/2",
                    "finished 201/1", "finished 201/2", "deleted 201/1")));
        } finally {
            tv.stop();
        }
    }
}
