/*
 * Checks that Glide, rebuilt from the app's manifest configuration, loads the home tiles' images
 * and writes them to the disk cache folder under external storage.
 */
package com.syrerio.vgtv.fin.common.util;

import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.database.HomePageDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void homeTilesLoadTheirImagesIntoTheDiskCache() throws Exception {
        TvUserInfoManager.gUserId = -1;
        // Clearing these singletons forces a fresh home data load and a fresh Glide with its disk
        // cache, so state left by earlier tests in the same JVM does not skip that setup.
        ReflectionHelpers.setStaticField(HomePageDataManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null); // set up again from the manifest
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null); // with its disk cache
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(null);
            assertNotNull(((ImageView) tv.front().findViewById(R.id.content_item_background_id)).getDrawable());
            String[] cached = new File(Environment.getExternalStorageDirectory(), "vogue/imgcatch").list();
            assertNotNull(cached);
            // More than one entry is required because the cache's journal alone would already make
            // one.
            assertTrue(cached.length > 1); // the journal and the images
        } finally {
            tv.stop();
        }
    }
}
