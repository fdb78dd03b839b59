/*
 * Fetches a list of AR content entries from the server, then makes sure each entry's image is
 * stored on external storage and reports each one through a listener. downloadImage sends the list
 * request, and the result listener parses the JSON with Gson. For each entry, getFileName produces
 * a stable file name. An image already on disk is reported at once; otherwise startDownload
 * fetches it on a worker thread, decodes it, and posts the save and the callback to mHandler. All
 * callbacks run on the thread that constructed the object, and clear() drops the references so
 * that pending tasks skip their callbacks.
 */
package com.syrerio.vgtv.fin.common.download;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.vrbean.JsonArContent;
import com.syrerio.vgtv.fin.common.bean.vrbean.JsonArContentList;
import com.syrerio.vgtv.fin.common.util.BitmapUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VogueDownloadARImage {

    private static final String TAG = "VogueDownloadARImage";
    /**
     * The worker thread and posted tasks both read this; while it is null, no callbacks are made.
     */
    private OnDownloadVRListener mOnDownloadVRListener;
    /**
     * Bound to the constructing thread's Looper, so every listener callback runs on that thread.
     */
    private Handler mHandler;
    /**
     * Evaluated once when the class loads; the trailing slash lets a file name from getFileName be
     * appended directly.
     */
    public static final String  DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/vogue/vr_img/";

    public void setOnDownloadVRListener(OnDownloadVRListener onDownloadVRListener) {
        mOnDownloadVRListener = onDownloadVRListener;
    }

    /**
     * Joins id, video id, idx and image URL with underscores (for example 5, 12, 0 and "u" give
     * "5_12_0_u"), hashes that through Utils.getMd5String and appends ".jpg". The same entry
     * therefore always maps to the same name, which is what the existence check relies on. Returns
     * null for null content.
     */
    public static String getFileName(JsonArContent content){
        String fileName = null;
        if(content != null){
            String imgUrl = content.getImage();
            long videoId = content.getVideoId();
            int idx =  content.getIdx();
            String resolutions = content.getId() + "_" + videoId + "_" +idx + "_" + imgUrl;
            fileName = Utils.getMd5String(resolutions) + ".jpg";
        }
        return fileName;
    }

    public VogueDownloadARImage(){
        // A Handler built with no Looper uses the current thread's Looper, so this constructor
        // must run on a thread that has one, such as the main thread.
        mHandler = new Handler();
    }

    /**
     * Does nothing for null content; position is the entry's index in the list and is passed back
     * unchanged to onComplete.
     */
    private void startDownload(final JsonArContent content,final int position){
        if(content != null){
            final String  url = content.getImage();
            Log.d(TAG, "url = " +url);
            final String  fileName = getFileName(content);
            // Starts a separate thread for each image, because network I/O cannot run on the
            // handler's thread.
            new Thread(){
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    // The whole response is held in memory before decoding, so the bitmap is built
                    // from the complete body.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InputStream is = null;
                    try {
                        URL connURL = new URL(url);
                        conn = (HttpURLConnection) connURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        is = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // read returns -1 at the end of the stream; each pass appends up to 1024
                        // bytes.
                        while((len = is.read(buffer)) != -1){
                            baos.write(buffer,0,len);
                        }
                        final byte[] data = baos.toByteArray();
                        final Bitmap bitmap = BitmapUtils.decodeBitmap(data, 0, 0);

                        Log.d(TAG, "bitmap 1111= " +bitmap);
                        // The save happens only inside the posted task, so nothing is written to
                        // disk when no listener is set at this moment.
                        if(mOnDownloadVRListener != null){
                            // Saving runs on the handler thread, before onComplete. A failed save
                            // removes any partial file and reports onError instead of onComplete.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-read here because clear() may have run between posting
                                    // and execution.
                                    OnDownloadVRListener listener = mOnDownloadVRListener;
                                    try {
                                        BitmapUtils.saveBitmap(DOWNLOAD_PATH,fileName,bitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        new File(DOWNLOAD_PATH + fileName).delete();
                                        if(listener != null){
                                            listener.onError();
                                        }
                                        // Returning here keeps onComplete from following onError
                                        // for the same image.
                                        return;
                                    }
                                    if(listener != null){
                                        listener.onComplete(content,position,DOWNLOAD_PATH + fileName);
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        // Covers a malformed URL, connection and read failures; the error is
                        // posted so that it reaches the handler's thread like every other
                        // callback.
                        e.printStackTrace();
                        if(mOnDownloadVRListener != null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OnDownloadVRListener listener = mOnDownloadVRListener;
                                    if(listener != null){
                                        listener.onError();
                                    }
                                }
                            });
                        }
                    }finally{
                        // Runs on both success and failure; each close has its own try, so one
                        // failing close does not skip the others.
                        if(conn != null){
                            conn.disconnect();
                        }
                        if(is != null){
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(baos != null){
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

            }.start();
        }
    }

    /**
     * Built from the current global values on every call, with Globals.gCookie appended directly
     * as the query string.
     */
    private String getContentUrl() {
        String url = null;

            url = Globals.gVogueContentUrl + "/content/getArContentList.action?" + Globals.gCookie;

        return url;
    }

    /**
     * Entry point for the whole flow; returns after starting the request, and results arrive
     * through mOnHttpResultListeners.
     */
    public void downloadImage() throws IOException{

        Log.d(TAG, "url = " + getContentUrl());
         // The listener passed here is whatever the field holds at this call.
         SyrerioHttpManager conn = new SyrerioHttpManager(getContentUrl(), true, Globals.gToken, mOnHttpResultListeners);
         conn.connect();
    }

    private SyrerioHttpManager.OnHttpResultListener mOnHttpResultListeners = new SyrerioHttpManager.OnHttpResultListener() {
        @Override
        public void onResult(boolean success, int stataus, Object value) {
            Log.d(TAG, "value==" + value + "success==" + success + "stataus==" +stataus);
            // A response that fails any of these checks is dropped without calling onError.
            if(value != null && success && stataus == 0){
                Log.d(TAG, "success==" + success + "datas==" +value.toString());
                Gson gson = new Gson();
                // Gson throws JsonSyntaxException on malformed JSON, and that exception is not
                // caught here.
                JsonArContentList com = gson.fromJson(value.toString(), JsonArContentList.class);
                Log.d(TAG, "datas==" + com.toString());
                final List<JsonArContent> datas = com.getDatas();
                if(datas != null){
                    for (int i = 0; i < datas.size(); i++) {
                        final  JsonArContent data = datas.get(i);
                        final  int position = i;
                        String fileName = getFileName(data);
                        final  String imagePath = DOWNLOAD_PATH + fileName;
                        // Presence of the file alone counts as cached, so an existing file is
                        // reported without being downloaded again.
                        boolean isExist = isExist(imagePath);
                        if(isExist){
                            if(mOnDownloadVRListener != null){
                                // Cached hits also go through the handler so that they arrive on
                                // the same thread as downloaded ones. They are queued in list
                                // order, while downloads report in whatever order they finish, so
                                // index identifies the entry.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OnDownloadVRListener listener = mOnDownloadVRListener;
                                        if(listener != null){
                                            listener.onComplete(data,position,imagePath);
                                        }
                                    }
                                });
                            }
                        }else{
                            startDownload(data,i);
                        }
                    }
                }
            }
        }
    } ;

    private boolean isExist(String path){
        File imgFile = new File(path);
        return imgFile.exists();
    }

    /**
     * onComplete receives the entry, its index in the fetched list and the full path of the image
     * file; onError carries no detail.
     */
    public interface OnDownloadVRListener{
        void onComplete(JsonArContent data, int index,String filePath);
        void onError();
    }


    /**
     * Tasks already posted re-read mOnDownloadVRListener and skip their callback once it is null.
     */
    public void clear() {
        if(mOnHttpResultListeners != null){
            mOnHttpResultListeners = null;
        }

        if(mOnDownloadVRListener != null){
            mOnDownloadVRListener = null;
        }

        if(mHandler != null){
            mHandler = null;
        }
    }


}
