/*
 * Checks that the AR image loader saves each image named by the back end's AR content list into
 * its download folder, and that a second run reuses the stored files. Each run must report two
 * results through the listener. After the first run, every file is checked for a non-empty size
 * and the expected parent folder, then given a fixed modification time. The second run must report
 * the same paths with those times unchanged, which shows no file was written again.
 */
package com.syrerio.vgtv.fin.common.download;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.vrbean.JsonArContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VogueDownloadARImageTest {

    /** Every image the AR list names is saved once, then found in storage. */
    @Test
    public void savesEveryListedImageAndLaterReportsItFromStorage() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            Globals.gVogueContentUrl = BackEnd.CONTENT;
            // Emptying the folder first makes the first run download instead of finding files left
            // by an earlier test.
            TvDevice.delete(new File(VogueDownloadARImage.DOWNLOAD_PATH));
            final List<String> paths = new ArrayList<>();
            VogueDownloadARImage loader = new VogueDownloadARImage();
            loader.setOnDownloadVRListener(new VogueDownloadARImage.OnDownloadVRListener() {
                public void onComplete(JsonArContent data, int index, String filePath) {
                    paths.add(filePath);
                }

                public void onError() {
                    // An error is added as a path too, so it still counts toward the two awaited
                    // results and then fails the file check.
                    paths.add("error");
                }
            });
            loader.downloadImage();
            DownloadManagerTest.waitFor(() -> paths.size() == 2);
            for (String path : paths) {
                File f = new File(path);
                System.out.println("[ar] " + f + " (" + f.length() + " bytes)");
                assertTrue(path, f.length() > 0 && f.getParent().equals(new File(VogueDownloadARImage.DOWNLOAD_PATH).getPath()));
                assertTrue(f.setLastModified(1000));
            }

            List<String> first = new ArrayList<>(paths);
            paths.clear();
            loader.downloadImage();
            DownloadManagerTest.waitFor(() -> paths.size() == 2);
            assertTrue(paths.containsAll(first));
            for (String path : paths) {
                assertEquals(1000, new File(path).lastModified());
            }
        } finally {
            tv.stop();
        }
    }
}
