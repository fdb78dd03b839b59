/*
 * Downloads one video episode for offline play as a background task that reports every state
 * change to the UI and the download database. The background path asks the content server for the
 * episode's file info and reads the middle-rate playlist name and size from it. It then fetches
 * that playlist, lists its segment names and downloads each segment by calling download again.
 * Pause and stop only mark the task cancelled; the copy loops poll isCancelled(), and firstDown
 * turns the outcome into PAUSE, NONE, FINISH or ERROR. The speed clock mPreTime is static and
 * shared by all tasks under a lock on DownloadManager.class.
 */
package com.syrerio.vgtv.fin.common.download;

import android.os.Message;
import android.util.Log;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonQueryVideoFiles;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoRateInfo;
import com.syrerio.vgtv.fin.common.download.db.DownloadDBManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;
import com.syrerio.vgtv.fin.common.download.listener.DownloadCallback;
import com.syrerio.vgtv.fin.common.download.listener.DownloadListener;
import com.syrerio.vgtv.fin.common.download.task.PriorityAsyncTask;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends PriorityAsyncTask<String, DownloadInfo, DownloadInfo> {
    private static final String TAG = "DownloadTask";

    /**
     * Time of the last network speed sample, in milliseconds; static, so every running task
     * measures its interval from whichever task sampled last.
     */
    private static long mPreTime;
    private long mPreviousTime;
    private DownloadInfo mDownloadInfo;

    /**
     * True while the current file is treated as a playlist; download recomputes it from each file
     * name's extension.
     */
    private boolean isM3u8;
    /**
     * URL prefix for segments; each segment name read from the playlist is appended to it to form
     * that segment's download URL.
     */
    private String mTsUrl;
    /**
     * Counts segments in this task that were found on disk or downloaded with the right length;
     * when it equals the total segment count, the error flag is cleared.
     */
    private int fileNum;
    /**
     * When set, onPreExecute deletes the target file and zeroes progress, downloaded and total
     * length, then clears the flag so the reset happens once.
     */
    private boolean isRestartTask;
    /**
     * Read buffer of 0x80000 bytes (512 KiB), used for both the JSON response and file copies.
     */
    private static final int BUFFER_SIZE = 0x80000;
    /**
     * 是否暂停了
     */
    private boolean isPause;
    /**
     * Taken from DownloadManager in the constructor, before the first postMessage; postMessage
     * skips the UI send while it is null.
     */
    private DownloadUIHandler mDownloadUIHandler;

    private boolean mIsNetWorkConned = true;

    /**
     * With isStart false the task is never run: it only records PAUSE with zero speed and
     * publishes it, so the UI can list a paused entry.
     */
    public DownloadTask(DownloadInfo downloadInfo, boolean isStart) {
        Log.d(TAG, "DownloadTask downloadInfo = " + downloadInfo);
        mDownloadInfo = downloadInfo;
        mDownloadUIHandler = DownloadManager.getInstance().getHandler();
        if (!isStart) {
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.PAUSE);
            postMessage(null, null);
        } else {
            // Runs on the shared pool of DownloadManager, which leads to onPreExecute and then
            // doInBackground.
            executeOnExecutor(DownloadManager.getInstance().getThreadPool().getExecutor());
        }
    }

    public void setmIsNetWorkConned(boolean isNetWorkConned) {
        mIsNetWorkConned = isNetWorkConned;
    }

    /**
     * Pausing a task that has not started yet publishes PAUSE at once. A running task instead gets
     * isPause set, and firstDown later reports PAUSE when it sees the cancellation.
     */
    public void pause() {
        if (mDownloadInfo.getState() == DownloadManager.WAITING) {
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.PAUSE);
            postMessage(null, null);
        } else {
            // Read by firstDown's cancelled branch to choose PAUSE over NONE.
            isPause = true;
        }
        super.cancel(false);
    }

    /**
     * Stopping is like pause but ends in NONE. Tasks in PAUSE, ERROR or WAITING get NONE published
     * at once. A running task has isPause cleared so its cancelled branch reports NONE, even after
     * an earlier pause request.
     */
    public void stop() {
        if (mDownloadInfo.getState() == DownloadManager.PAUSE
                || mDownloadInfo.getState() == DownloadManager.ERROR
                || mDownloadInfo.getState() == DownloadManager.WAITING) {
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.NONE);
            postMessage(null, null);
        } else {
            isPause = false;
        }

        super.cancel(false);
    }


    @Override
    protected void onPreExecute() {
        // Both the callback and the listener are told about the new task before any state change
        // is published.
        DownloadCallback mCallback = mDownloadUIHandler.getmDownloadCallback();
        DownloadListener mListener = mDownloadUIHandler.getmDownloadListener();

        if (mCallback != null) {
            mCallback.onAdd(mDownloadInfo);
        }

        if (mListener != null) {
            mListener.onAdd(mDownloadInfo);
        }

        // 重新开始一个队列的下载
        if (isRestartTask) {
            // 删除已下载的文件
            DownloadManager.deleteFile(mDownloadInfo.getTargetPath());
            // Zeroing the counters after deleting the file keeps progress in line with an empty
            // target.
            mDownloadInfo.setProgress(0);
            mDownloadInfo.setDownloadLength(0);
            mDownloadInfo.setTotalLength(0);
            isRestartTask = false;
        }

        // WAITING is the state pause() checks for, so a task queued but not yet in doInBackground
        // can still be paused at once.
        mDownloadInfo.setNetworkSpeed(0);
        mDownloadInfo.setState(DownloadManager.WAITING);
        postMessage(null, null);
    }

    @Override
    protected DownloadInfo doInBackground(String... p) {
        // A task cancelled while queued returns here with the state that pause or stop already
        // set.
        if (isCancelled()) {
            return mDownloadInfo;
        }

        Log.e(TAG, "doInBackground:" + mDownloadInfo.getFileName());

        String fileName = mDownloadInfo.getFileName();

        // DOWNLOADING is published before the network call; firstDown requires this state when it
        // checks for success.
        mDownloadInfo.setNetworkSpeed(0);
        mDownloadInfo.setState(DownloadManager.DOWNLOADING);
        postMessage(null, null);

        // Failures reported here end the task in ERROR with a short message for the UI; errors
        // caught deeper report themselves and return normally.
        try {
            parseJson(fileName);

        } catch (IOException e) {
            e.printStackTrace();
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.ERROR);
            postMessage("网络异常", e);
            return mDownloadInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.ERROR);
            postMessage("数据解析异常", e);
            return mDownloadInfo;
        }
        return mDownloadInfo;
    }

    /**
     * 去服务器获取数据
     */
    private DownloadInfo parseJson(String fileName) throws IOException, JSONException {

        // The request sends the album id as videoId and the video id as idx, exactly as the server
        // query is built below.
        int idx = mDownloadInfo.getVideoId();// 具体集索引
        long videoId = mDownloadInfo.getAlbumId();

        // The query includes the user id and the cookie string appended at the end; the token goes
        // in the Authorization header.
        String urlPath = Globals.gVogueContentUrl + "/content/queryVideoFiles?videoId=" + videoId + "&idx=" + idx + "&userId=" + Utils.getUserId() + Globals.gCookie;
        System.out.println("---------------url = " + urlPath);
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization",
                Globals.gToken);
        // Short timeouts (5 s read, 4 s connect) make a slow metadata request fail fast into
        // ERROR.
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(4000);


        byte[] readBytes = new byte[BUFFER_SIZE];

        try {
            int code = conn.getResponseCode();
            Log.d(TAG, "parseJson code = " + code);
            // Any other status is thrown, so the catch below posts it as a failure with state 5.
            if (code == HttpURLConnection.HTTP_OK) {// 正常连接
                InputStream is = conn.getInputStream();
                //创建字节输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Log.d(TAG, "parseJson mIsNetWorkConned = " + mIsNetWorkConned);
                int len;

                // Reads until end of stream (-1), so the whole JSON body is in memory before
                // parsing.
                while ((len = is.read(readBytes)) > 0) {
                    baos.write(readBytes, 0, len);
                }
                is.close();
                baos.close();
                //返回字符串


                String result = new String(baos.toByteArray());
                JsonQueryVideoFiles mJsonQueryVideoFiles = new JsonQueryVideoFiles();
                JsonVideoRateInfo videoRateinfo = new JsonVideoRateInfo();


                // Expects datas with videoPath, a middle object holding fileName and fileSize, and
                // the integers currentLanguage and language. A missing key throws JSONException,
                // which doInBackground reports as a parse error.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataJsonObject = jsonObject.getJSONObject("datas");
                String tsPath = dataJsonObject.getString("videoPath");

                JSONObject middleInfoJsonObject = dataJsonObject.getJSONObject("middle");
                String midleFileName = middleInfoJsonObject.getString("fileName");
                long midleFileSize = middleInfoJsonObject.getLong("fileSize");


                int currentLanguage = dataJsonObject.getInt("currentLanguage");
                int language = dataJsonObject.getInt("language");

                videoRateinfo.setFileName(midleFileName);
                videoRateinfo.setFileSize(midleFileSize);

                mJsonQueryVideoFiles.setMiddle(videoRateinfo);

                mJsonQueryVideoFiles.setVideoPath(tsPath);
                mJsonQueryVideoFiles.setLanguage(language);
                mJsonQueryVideoFiles.setCurrentLanguage(currentLanguage);

                // Empty or null names count as a first download and start from the playlist; a .ts
                // name resumes from a segment. download derives the flag again from the middle
                // file name.
                if (fileName != null && fileName.equals("") == false) {
                    if (fileName.endsWith(".m3u8")) {
                        Log.d(TAG, "------日志： 第一次下载" + mDownloadInfo.getVideoName());
                        isM3u8 = true;
                    } else if (fileName.endsWith(".ts")) {
                        Log.d(TAG, "日志： 从cn某个ts开始下载" + mDownloadInfo.getVideoName());
                        isM3u8 = false;
                    }
                } else {
                    Log.d(TAG, "+++++日志： 第一次下载" + mDownloadInfo.getVideoName());
                    isM3u8 = true;
                }
                // Runs the whole download synchronously on this background thread, so parseJson
                // returns only after every segment is handled or the task stops.
                firstDown(mJsonQueryVideoFiles);


            } else {
                throw new IOException("HTTP " + code);
            }
        } catch (IOException e) {
            // Any IOException inside the request, including a non-200 code, becomes ERROR with a
            // generic request message instead of reaching doInBackground.
            Log.d(TAG, "parseJson 解析文件，捕获异常。" + mDownloadInfo.getVideoName());
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.ERROR);
            postMessage("网络异常", new Exception("请求出错"));
            return mDownloadInfo;
        } finally {
            // Runs on every path, so the metadata connection is released after success or failure.
            conn.disconnect();
        }
        return mDownloadInfo;
    }

    /**
     * 第一次下载
     *
     * @param model 包含中码流的链接
     */
    private DownloadInfo firstDown(JsonQueryVideoFiles model) {
        Log.d(TAG, "firstDownload ===================" + mDownloadInfo.getVideoName());

        // The playlist URL comes from the model's middle-rate accessor, and mTsUrl from its ts
        // path, so both must be set before download runs.
        String url = model.getMidleRateUrl();


        JsonVideoRateInfo midleInfo = model.getMiddle();
        String fileName = midleInfo.getFileName();
        mTsUrl = model.getTsPath();

        long fileSize = midleInfo.getFileSize();

        // A total length already recorded is kept; only a zero total takes the server's middle
        // file size.
        if (mDownloadInfo.getTotalLength() == 0) {
            mDownloadInfo.setTotalLength(fileSize);
        }


        // 开始下载过程
        try {
            // An IOException thrown by download, such as a rejected file name or a temp file
            // failure, ends the task here in ERROR.
            download(url, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.ERROR);
            postMessage("文件读写异常", e);
            return mDownloadInfo;
        }

        // Final state follows a fixed order: cancelled first, then full success, otherwise ERROR.
        // Success needs no error flag, downloaded segments equal to the total, a state still
        // DOWNLOADING, and DownloadManager.isFinished to agree. For example, 12 of 12 segments
        // with the flag cleared gives FINISH, while 11 of 12 gives ERROR with an unknown-cause
        // message.
        Log.d(TAG, "===================最终都会走到这里====================" + mDownloadInfo.getVideoName());

        // s1. 若用户点击了暂停
        if (isCancelled()) {
            Log.d(TAG, "===================暂停====================" + mDownloadInfo.getVideoName());
            Log.e(TAG, "state: 暂停 " + mDownloadInfo.getState());
            mDownloadInfo.setNetworkSpeed(0);

            // isPause was set by pause() and cleared by stop(), so the last of the two calls
            // decides the result.
            if (isPause) {
                mDownloadInfo.setState(DownloadManager.PAUSE);
            } else {
                mDownloadInfo.setState(DownloadManager.NONE);
            }
            postMessage(null, null);

        } else if (!mDownloadInfo.isError() && mDownloadInfo.getTsDownloadCount() == mDownloadInfo.getTsTotalCount() && mDownloadInfo.getState() == DownloadManager.DOWNLOADING
                && DownloadManager.isFinished(mDownloadInfo)) {
            // s2. 全部文件下载成功
            mDownloadInfo.setNetworkSpeed(0);
            Log.d(TAG, "===================下载完成====================" + mDownloadInfo.getVideoName());
            Log.d(TAG, "mDownloadInfo = " + mDownloadInfo);

            mDownloadInfo.setState(DownloadManager.FINISH);
            postMessage(null, null);

        } else {
            // s3. 下载失败
            Log.d(TAG, "===================下载失败====================" + mDownloadInfo.getVideoName());
            mDownloadInfo.setNetworkSpeed(0);
            mDownloadInfo.setState(DownloadManager.ERROR);
            postMessage("未知原因", null);

        }
        return mDownloadInfo;
    }


    /**
     * Nothing is left to do: every final state was already published from the background thread
     * through postMessage.
     */
    @Override
    protected void onPostExecute(DownloadInfo result) {

    }

    private void postMessage(String errorMsg, Exception e) {
        // 记录下载过程
        // 会频繁写数据库
        DownloadDBManager.INSTANCE.update(mDownloadInfo);

        // Each call first writes the current DownloadInfo to the database, then sends the same
        // object to the UI. Because of that, each progress or speed update is also a database
        // write.
        DownloadUIHandler.MessageBean bean = new DownloadUIHandler.MessageBean();
        bean.downloadInfo = mDownloadInfo;
        bean.errorMsg = errorMsg;
        bean.e = e;

        // The message carries the shared DownloadInfo object itself, so the UI reads whatever
        // state it holds when the message is handled.
        if (mDownloadUIHandler != null) {
            Message msg = mDownloadUIHandler.obtainMessage();
            msg.obj = bean;
            mDownloadUIHandler.sendMessage(msg);
        }
    }

    /**
     * 说明：开始下载
     *
     * @param urlstr 远程链接
     * @param path   本地文件名
     * @return DownloadInfo
     * @throws IOException
     */
    private DownloadInfo download(String urlstr, String path) throws IOException {
        // Handles both playlists and segments. A playlist that is present or newly fetched gets
        // parsed, and download calls itself once per segment. A segment already on disk is counted
        // without a request. Otherwise the file goes to a temp file and is renamed only if its
        // length matches Content-Length.
        Log.d(TAG, "download 111111111111" + mDownloadInfo.getVideoName());
        long albumId = mDownloadInfo.getAlbumId();
        int videoId = mDownloadInfo.getVideoId();
        boolean isVR = mDownloadInfo.isVR();
        // All files for one episode share this directory, which the manager derives from album id,
        // video id and the VR flag.
        final String saveFilePath = DownloadManager.getInstance().getSavePath(albumId, videoId, isVR);

        // For a playlist, the local path to the playlist is stored as the info's HTTP URL.
        if (path.endsWith(".m3u8")) {

            String m3u8FilePath = saveFilePath + path;
            mDownloadInfo.setHttpUrl(m3u8FilePath);
            isM3u8 = true;
        } else if (path.endsWith(".ts")) {
            isM3u8 = false;
        }

        // A null URL returns before anything is created or counted.
        if (urlstr == null) {
            return mDownloadInfo;
        }

        mDownloadInfo.setFileName(path);
        File dir = new File(saveFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // Files made by File.createTempFile with a null suffix end in .tmp, so each call
            // removes leftovers from downloads that were stopped or failed.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().endsWith(".tmp")) {
                    files[i].delete();
                }
            }

        }

        Log.d(TAG, "download 222222222222222222222" + mDownloadInfo.getVideoName());
        //判断该文件是否存在
        File file = new File(dir, path);
        // Compares canonical paths, so names such as ../x that resolve outside the save directory
        // raise IOException instead of being written.
        if (!isInsideDir(dir, file)) {
            throw new IOException("Invalid file name: " + path);
        }
        // An existing file is never fetched again. For a playlist its segments are processed; for
        // a segment only the counters move.
        if (file.exists()) {// 已存在
            Log.d(TAG, "download file exists" + path);
            if (isM3u8) {
                Log.d(TAG, "download file exists and m3u8 exist " + path);
                // The segment total is reset from the playlist and the done count set to 0, so
                // each pass counts segments from scratch.
                List<String> tsList = parsingFile(path, saveFilePath);
                if (tsList != null && tsList.size() > 0) {
                    mDownloadInfo.setTsTotalCount(tsList.size());
                    mDownloadInfo.setTsDownloadCount(0);

                    for (int i = 0; i < tsList.size(); i++) {
                        Log.d(TAG, "download ts 3333333333333333333333333" + mDownloadInfo.getVideoName());
                        if (!isCancelled()) {
                            download(mTsUrl + tsList.get(i), tsList.get(i));
                        }

                    }
                }
            } else {
                // A segment already on disk adds to fileNum and sets the done count directly; it
                // adds no bytes to the downloaded length.
                fileNum++;
                Log.d(TAG, "fileNum ================= " + mDownloadInfo.getVideoName());
                mDownloadInfo.setTsDownloadCount(fileNum);
                if (fileNum == mDownloadInfo.getTsTotalCount()) {
                    mDownloadInfo.setError(false);
                    Log.d(TAG, "ts文件存在，并且已全部下载成功。" + mDownloadInfo.getVideoName());
                }
            }
            return mDownloadInfo;
        } else {
            // 文件不存在
            Log.d(TAG, "download file not exists" + path);
            // Uses the file name as the temp prefix, which File.createTempFile requires to be at
            // least three characters, and creates the temp file in the same directory so the later
            // rename stays local.
            File tmpFile = File.createTempFile(path, null, dir);
            //创建URL对象
            URL aURL = new URL(urlstr);
            //打开链接
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            //设置请求方法为GET
            conn.setRequestMethod("GET");
            //超时响应时间为15秒
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream is = null;
            FileOutputStream fos = null;
            byte[] readBytes = new byte[BUFFER_SIZE];
            int len;
            // Bytes written in this call; compared with Content-Length after the copy to decide
            // success.
            int totalLength = 0;// 已读取的字节数
            /** 包含实体内容的字节长度，以字节为单位 */
            int contentLength = 0;
            try {
                //获得返回码
                int code = conn.getResponseCode();
                Log.d(TAG, "download conn code ==================== " + code);
                if (code == HttpURLConnection.HTTP_OK) {// 正常连接
                    Log.d(TAG, "download 4444444444444444444444" + mDownloadInfo.getVideoName());
                    is = conn.getInputStream();
                    fos = new FileOutputStream(tmpFile);

                    // getContentLength returns -1 when the length is unknown, and that can never
                    // match the byte count.
                    contentLength = conn.getContentLength();
                    Log.d(TAG, "contentLength = " + contentLength);
                    // Only the first sample across all tasks starts the shared clock; later calls
                    // keep the existing value.
                    if (mPreTime == 0) {
                        mPreTime = System.currentTimeMillis();
                    }

                    int lastWriteLength = 0;

                    // A non-200 response skips this loop, leaving both lengths 0, so the file is
                    // then treated as failed.
                    while ((len = is.read(readBytes)) > 0) {
                        // Checked on every buffer, so a cancel stops within one read, deletes the
                        // partial temp file and leaves the target absent.
                        if (isCancelled()) {
                            // 已取消，丢弃未完成的临时文件
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                            return mDownloadInfo;
                        }

                        fos.write(readBytes, 0, len);
                        fos.flush();

                        totalLength += len;

                        long currentTime = System.currentTimeMillis();
                        // 网速每2s刷新一次，防止闪动
                        synchronized (DownloadManager.class) {
                            // The lock makes the read and update of the static mPreTime atomic
                            // across tasks, so only one task posts a speed per 2 s window.
                            long betweenTime = currentTime - mPreTime;
                            if (betweenTime >= 2000) {

                                // Bytes since this call's last sample divided by milliseconds,
                                // which is roughly kilobytes per second. For example, 4,000,000
                                // bytes over 2000 ms gives 2000.
                                int speed = (int) ((totalLength - lastWriteLength) / betweenTime);

                                mPreTime = currentTime;

                                lastWriteLength = totalLength;


                                mDownloadInfo.setNetworkSpeed(speed);
                                postMessage(null, null);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read or connection error deletes the temp file and posts a network message,
                // but leaves the state unchanged. firstDown's checks then decide the outcome.
                Log.d(TAG, "读写文件，捕获异常。" + mDownloadInfo.getVideoName() + path);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                postMessage("网络异常", null);

                return mDownloadInfo;
            } finally {
                // Closing errors are only printed, so a failed close never hides the result of the
                // copy.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Read before the branch below, and the bytes of this file are added to it only on
            // success.
            long downloadLength = mDownloadInfo.getDownloadLength();

            // Each segment, good or bad, adds one to the done count. A failed segment sets the
            // error flag instead, which blocks FINISH even when the counts match.
            if (!isM3u8) {
                Log.d(TAG, "文件读写完成，ts文件。" + mDownloadInfo.getVideoName() + path);
                Log.d(TAG, "currentLength = " + totalLength);
                // s1: 校验长度
                if (totalLength == contentLength && contentLength != 0) {
                    Log.d(TAG, "文件读写完成，ts文件，下载成功" + mDownloadInfo.getVideoName() + path);

                    // The temp file takes the final name only after the length check, so a file
                    // under the final name is one that passed the check or was already present.
                    tmpFile.renameTo(file);
                    fileNum++;
                    if (fileNum == mDownloadInfo.getTsTotalCount()) {
                        mDownloadInfo.setError(false);
                    }
                    mDownloadInfo.setDownloadLength(downloadLength + totalLength);
                } else {
                    // 文件长度错误的话，认为是下载失败。
                    Log.d(TAG, "文件读写完成，ts文件，下载失败" + mDownloadInfo.getVideoName() + path);
                    // 下载失败
                    mDownloadInfo.setError(true);

                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }

                // s3: 更新已下载的ts数量和进度
                int tsDownloadCount = mDownloadInfo.getTsDownloadCount();
                // Progress is segment-based: done count over total, so 3 of 12 gives 0.25 and 25
                // percent regardless of segment sizes.
                tsDownloadCount++;
                mDownloadInfo.setTsDownloadCount(tsDownloadCount);

                if (!isCancelled()) {
                    // The total comes from the playlist; a total of zero would make this a
                    // division by zero in floating point rather than an exception.
                    float progress = (float) tsDownloadCount / mDownloadInfo.getTsTotalCount();
                    int percent = (int) (progress * 100);

                    mDownloadInfo.setProgress(percent);
                    postMessage(null, null);
                }
            } else {
                Log.d(TAG, "文件读写完成，m3u8文件。" + mDownloadInfo.getVideoName() + path);

                // s4: 校验m3u8文件，并添加进度条
                if (totalLength == contentLength && contentLength != 0) {
                    Log.d(TAG, "文件读写完成，m3u8文件，下载成功" + mDownloadInfo.getVideoName() + path);

                    // The playlist must be renamed into place before parsingFile, which reads it
                    // by its final name.
                    tmpFile.renameTo(file);
                    mDownloadInfo.setDownloadLength(downloadLength + totalLength);

                    // 解析m3u8并逐个下载ts
                    List<String> tsList = parsingFile(path, saveFilePath);
                    // An empty playlist starts no segment downloads and leaves the counters as
                    // they were.
                    if (tsList != null && tsList.size() > 0) {
                        mDownloadInfo.setTsTotalCount(tsList.size());
                        mDownloadInfo.setTsDownloadCount(0);

                        // Segments run one after another in playlist order, each a nested call to
                        // download; after a cancel the remaining ones are skipped.
                        for (int i = 0; i < tsList.size(); i++) {
                            if (!isCancelled()) {
                                download(mTsUrl + tsList.get(i), tsList.get(i));
                            }
                        }
                    }
                } else {
                    // Unlike a bad segment, a bad playlist sets ERROR at once, because there is no
                    // segment list to continue with.
                    Log.d(TAG, "文件读写完成，m3u8文件，下载失败。" + mDownloadInfo.getVideoName() + path);
                    // 下载失败
                    mDownloadInfo.setNetworkSpeed(0);
                    mDownloadInfo.setState(DownloadManager.ERROR);
                    postMessage("文件读写m3u8异常", null);
                    return mDownloadInfo;
                }
            }

        }
        return mDownloadInfo;
    }

    /**
     * Takes canonical paths first so that .. and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding a separator keeps a sibling directory with a longer name from matching. For
        // example, /a/dir2/x does not start with /a/dir/.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * RandomAccessFile that updates downloaded length, speed and progress on each write and posts
     * to the UI at most every 200 ms.
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {
        private long lastDownloadLength = 0;// 上次总共下载过的大小
        private long curDownloadLength = 0;
        private long lastRefreshUiTime;

        /**
         * finishedLength starts the running total, so progress on a resumed file counts bytes
         * written earlier.
         */
        public ProgressRandomAccessFile(File file, String mode, long finishedLength) throws FileNotFoundException {
            super(file, mode);
            lastDownloadLength = finishedLength;
            lastRefreshUiTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);

            // The first counter is the total including earlier bytes; the second counts only bytes
            // written through this instance, for speed.
            lastDownloadLength += byteCount;
            curDownloadLength += byteCount;
            final long downloadLength = lastDownloadLength;// 总共已经下载过的大小
            // 当前下载速度
            long dTime = (System.currentTimeMillis() - mPreviousTime) / 1000;
            if (dTime == 0) {
                dTime++;
            }
            final long speed = curDownloadLength / dTime;
            mDownloadInfo.setDownloadLength(lastDownloadLength);
            mDownloadInfo.setNetworkSpeed(speed);

            float pCurrent = lastDownloadLength * 1.0f;
            float pTotal = mDownloadInfo.getTotalLength();
            // Progress is a fraction from 0 to 1 of the stored total length.
            float progress = pCurrent / pTotal;

            // 延迟刷新（留下了200ms的延迟空间，防止进度条剧烈变化）
            long nowTime = System.currentTimeMillis();
            long offsetTime = nowTime - lastRefreshUiTime;// 两次刷新UI的时间差
            // Reaching exactly 1 forces a post even inside the 200 ms window, so the UI always
            // sees completion.
            if (offsetTime >= 200 || progress == 1) {
                postMessage(null, null);

                lastRefreshUiTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * m3u8文件转ts列表
     *
     * @param fileName
     * @param path
     * @return ts文件名列表
     * @throws IOException
     */
    private synchronized List<String> parsingFile(String fileName, String path) throws IOException {
        // Called on the playlist's own directory, and creates it if it is absent, though the file
        // must already exist or the FileInputStream below throws.
        System.out.println("-----------------------------readBytes parsingFile ，path = " + path);
        List<String> tsList = new ArrayList<String>();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Same containment check as download, so a playlist name cannot point outside the save
        // directory.
        File file = new File(dir, fileName);
        if (!isInsideDir(dir, file)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        InputStream in = new FileInputStream(file);
        // Read as UTF-8, one line at a time.
        BufferedReader read = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String ts = null;
        try {
            // Keeps, in file order, only lines whose text ends exactly in .ts; comment lines and
            // any line with a trailing query or space are skipped.
            while ((ts = read.readLine()) != null) {
                if (ts.endsWith(".ts")) {
                    tsList.add(ts);
                }
            }
        } finally {
            read.close();
        }
        return tsList;
    }
}
