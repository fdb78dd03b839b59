/*
 * Configures Glide's disk cache: applyOptions swaps in an LRU disk cache, capped at 150 MB, in the
 * vogue/imgcatch folder under the external storage root, and logs that path at error level.
 */
package com.syrerio.vgtv.fin.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfiguration implements GlideModule {

    //设置缓存路径
    String  downloadDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator +"vogue/imgcatch";

    //设置缓存大小150M
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // The cap is 150 * 1024 * 1024 = 157,286,400 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, 150 * 1024 * 1024));
        Log.e("AAA","downLoadPath=="+ downloadDirectoryPath);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

}
