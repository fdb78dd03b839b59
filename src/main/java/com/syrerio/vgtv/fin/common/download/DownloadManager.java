/*
 * Keeps one process-wide list of video download entries, first loaded from DownloadDBManager, and
 * drives each entry through adding, pausing, stopping, restarting and removing by attaching
 * DownloadTask objects and updating the database. Every operation finds its entry in the shared
 * list by a key built from album id and video id. Regular and VR entries share that list, but most
 * batch methods act on only one kind, chosen by isVR. Status queries fold entry states into one
 * value and check finished entries against the files on disk, rewriting incomplete ones as ERROR.
 * An album map is rebuilt by getAlbumList and read by getInfoListByVid and removeTask(long), and
 * downloadMP4 separately fetches single MP4 files through xUtils.
 */
package com.syrerio.vgtv.fin.common.download;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.syrerio.vgtv.fin.common.download.db.DownloadDBManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoAlbum;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;
import com.syrerio.vgtv.fin.common.download.listener.DownloadCallback;
import com.syrerio.vgtv.fin.common.download.listener.DownloadListener;
import com.syrerio.vgtv.fin.common.download.listener.DownloadMP4Callback;
import com.syrerio.vgtv.fin.common.download.task.ExecutorWithListener;
import com.syrerio.vgtv.fin.common.util.LogUtil;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadManager {

	private static final String TAG = "DownloadManager";

	public static final int NONE = 0; // 初始状态
	public static final int WAITING = 1; // 等待中
	public static final int DOWNLOADING = 2; // 下载中
	public static final int PAUSE = 3; // 暂停中
	public static final int FINISH = 4; // 下载完成
	public static final int ERROR = 5; //下载不完整
	public static final int DELETE = 6; //删除视频
	
	// 标识用于标识TaskManager的任务，避免TaskManager的taskKey重复
	private static final String TASKTAG_TEMP = "com.syrerio.vogue.service.download";

	/**
	 * Created lazily by getInstance, which also loads the stored entries, since the constructor
	 * reads the database.
	 */
	private static DownloadManager mInstance;

	/**
	 * Only read and written through its getter and setter here; save paths come from getSavePath
	 * instead.
	 */
	private String mTargetFolder;

	/**
	 * Its executor also carries the task-end listeners that restartTask registers to wait for a
	 * running task to finish.
	 */
	private DownloadThreadPool threadPool;

	/**
	 * 用于管理和UI进行交互
	 */
	private DownloadUIHandler mDownloadUIHandler;
	/**
	 * 列表展示的downloadInfo
	 */
	private List<DownloadInfo> mDownloadInfoList;

	private DownloadCallback mDownloadCallback;

	private DownloadListener mDownloadListener;
	
	/**
	 * Computed once when the class loads, so the two folder constants below are fixed for the life
	 * of the process.
	 */
	private static final String ENVIRONMENT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	
	public static final String DM_TARGET_FOLDER = ENVIRONMENT_DIR + "vogue/m3u8/general" + File.separator;
	
	public static final String DM_VR_TARGET_FOLDER = ENVIRONMENT_DIR + "vogue/m3u8/vr" + File.separator;
	
	/**
	 * Album id mapped to that album's finished VR entries; cleared and refilled on every
	 * getAlbumList call and empty until the first one.
	 */
	private Map<Long, List<DownloadInfo>> mMap;
	
	/**
	 * Urls with an MP4 request in flight, used by downloadMP4 to drop repeated calls for the same
	 * url.
	 */
	private List<String> mp4List = new ArrayList<String>();
	
	private DownloadMP4Callback downloadMP4Callback;
	
	public void setDownloadMP4Callback(DownloadMP4Callback callback) {
		this.downloadMP4Callback = callback;
	}
	
	/**
	 * Double-checked lock, so only the first caller builds the instance; that call also loads
	 * every stored entry from the database.
	 */
	public static DownloadManager getInstance() {
		if (mInstance == null) {
			synchronized (DownloadManager.class) {
				if (mInstance == null) {
					mInstance = new DownloadManager();
				}
			}
		}

		return mInstance;
	}
	
	/**
	 * 设置下载回调
	 * 
	 * @param mDownloadCallback
	 */
	public void setmDownloadCallback(DownloadCallback mDownloadCallback) {
		this.mDownloadCallback = mDownloadCallback;
		// The handler keeps its own reference, which is what removeTaskByKey reads when reporting
		// removals.
		getHandler().setmDownloadCallback(mDownloadCallback);
	}

	public void setmDownloadListener(DownloadListener mDownloadListener){
		this.mDownloadListener = mDownloadListener;
		// Stored both here and on the handler; removeTaskByKey notifies the copy held here.
		getHandler().setDownloadListener(mDownloadListener);
	}
	
	public static String getTaskKey(long albumId, int vid) {

		// The parts are separated, so albumId 1 and vid 23 don't give the key of albumId 12 and
		// vid 3. For example, albumId 12 and vid 34 give TASKTAG_TEMP + "12_34".
		return TASKTAG_TEMP + albumId + "_" + vid;
	}

	/**
	 * mDownloadCallback is still null at this point, so the handler has no callback until
	 * setmDownloadCallback is called.
	 */
	private DownloadManager() {

		mMap = Collections.synchronizedMap(new HashMap<Long, List<DownloadInfo>>());

		mDownloadInfoList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
		mDownloadUIHandler = new DownloadUIHandler();
		mDownloadUIHandler.setmDownloadCallback(mDownloadCallback);
		threadPool = new DownloadThreadPool();

		// Replaces the list created above, so the list used from here on is the one the database
		// manager returns.
		mDownloadInfoList = DownloadDBManager.INSTANCE.getAll();
	}
	
	/**
	 * Each item goes through addTask as a non-VR entry; a null or empty list does nothing.
	 */
	public void addTasks(List<VideoInfo> datas, boolean isLocalCache) {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				addTask(datas.get(i), isLocalCache, false);
			}
		}
	}
	
	public void addVRTask(List<VideoInfo> datas, boolean isLocalCache) {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				addTask(datas.get(i), isLocalCache, true);
			}
		}
	}
	
	/**
	 * 添加任务
	 * 
	 * @param info
	 *            要下载的视频信息
	 * @param isLocalCache 
	 * 			是否进行本地缓存
	 * @param isVR
	 *            是否为VR视频
	 */
	public void addTask(VideoInfo info, boolean isLocalCache, boolean isVR) {
		// An entry with the same album and video id is reused, so a second add never creates a
		// duplicate and keeps its saved state and paths.
		long albumId = info.getAlbumId();
		int vid = info.getVideoId();
		
		String url = info.getBackImage();
		String albumImgUrl = info.getAlbumImgUrl();
		String albumName = info.getAlbumName();
		
		Log.d("DownloadManager", "albumName = " + albumName);
		String videoImgUrl = info.getVideoImgUrl();
		String title = info.getVideoName();
		String desc = info.getDesc();
		int firstPlay = info.getPlayedFlag();
		
		String taskKey = getTaskKey(albumId, vid);
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfo();
			downloadInfo.setTaskKey(taskKey);
			downloadInfo.setFileName(null);
			downloadInfo.setBackImage(url);
			downloadInfo.setAlbumImgUrl(albumImgUrl);
			downloadInfo.setAlbumName(albumName);
			downloadInfo.setVideoImgUrl(videoImgUrl);
			downloadInfo.setVideoName(title);
			downloadInfo.setDesc(desc);
			downloadInfo.setState(NONE);
			downloadInfo.setVideoId(vid);
			downloadInfo.setAlbumId(albumId);
			downloadInfo.setPlayedFlag(firstPlay);
			downloadInfo.setVR(isVR ? 1 : 0);
			downloadInfo.setTargetPath(getSavePath(albumId, vid, isVR));
		} else {
			//未下载完成重新添加任务时
			if (downloadInfo.getState() == ERROR) {
				// An incomplete entry restarts its counters from zero while its other fields stay
				// as stored.
				downloadInfo.setNetworkSpeed(0);
				downloadInfo.setProgress(0);
				downloadInfo.setTsDownloadCount(0);
				downloadInfo.setDownloadLength(0);
			}
		}
		// Written on every call, so both new entries and reset ERROR entries reach the database
		// before any task is attached.
		DownloadDBManager.INSTANCE.replace(downloadInfo);
		
		if (mDownloadInfoList != null && !mDownloadInfoList.contains(downloadInfo)) {
			mDownloadInfoList.add(downloadInfo);
		}

		// Only idle, paused or failed entries get a new task; calling addTask again on a WAITING,
		// DOWNLOADING or FINISH entry leaves its current task alone.
		if (downloadInfo.getState() == NONE
				|| downloadInfo.getState()  == PAUSE
				|| downloadInfo.getState() == ERROR
				) {
			downloadInfo.setTask(new DownloadTask(downloadInfo, isLocalCache));
		}

	}
	
	/**
	 * 真正用来的task 只包含runnable和网络连接的状态改变
	 * @return
	 */
	public List<DownloadTask> getDownloadTask() {
		// One slot per entry in list order; an entry that never got a task contributes null.
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		if (mDownloadInfoList != null && mDownloadInfoList.size() > 0) {
			for (int i = 0; i < mDownloadInfoList.size(); i++) {
				
				tasks.add(mDownloadInfoList.get(i).getTask());
			}
		}
		return tasks;
	}
	
	/**
	 * 设置当前网络状态
	 * @param tasks
	 * @param isNetWorkConned
	 */
	public void setIsNetWorkConned(List<DownloadTask> tasks, boolean isNetWorkConned) {
		// Null slots from getDownloadTask are skipped, so that list can be passed straight in.
		Log.d("DownloadTask", "isNetWorkConned = " + isNetWorkConned);
		if (tasks != null && tasks.size() > 0) {
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask task = tasks.get(i);
				if (task != null) {
					task.setmIsNetWorkConned(isNetWorkConned);
				}
			}
		}
	}
	
	/**
	 * 当前视频列表中的视频全开始
	 */
	public void startAllTask() {
		// A DownloadInfo is passed as the VideoInfo, so addTask finds the same entry by key and
		// only resets or re-attaches it as its state allows.
		for (DownloadInfo info : mDownloadInfoList) {
			boolean isVR = info.isVR();
			if (!isVR) {
				addTask(info, true, isVR);
			}
		}
	}
	
	/**
	 * 指定下载的列表
	 * @param list
	 */
	public void startTask(List<DownloadInfo> list) {
		// Same rule as startAllTask but limited to the given list; entries absent from the managed
		// list are added to it by addTask.
		if (list != null) {
			for (DownloadInfo info : list) {
				boolean isVR = info.isVR();
				if (!isVR) {
					addTask(info, true, isVR);
				}
			}
		}
	}
	
	/**
	 * Does nothing when the key is unknown or the entry is not VR.
	 */
	public void startVRTask(long albumId, int vid) {
        DownloadInfo downloadInfo = getDownloadInfo(getTaskKey(albumId, vid));
        if (downloadInfo != null) {
            boolean isVR = downloadInfo.isVR();
            if (isVR) {
                addTask(downloadInfo, true, isVR);
            }
        }
    }
	
	/**
	 * 把当前列表的VR下载文件开始下载
	 */
	public void startVRTask() {
		for (DownloadInfo info : mDownloadInfoList) {
			boolean isVR = info.isVR();
			if (isVR) {
				addTask(info, true, isVR);
			}
		}
	}
	
	/**
	 * 把指定的VR视频全开启
	 */
	public void startVRTask(List<DownloadInfo> list) {
		if (list != null) {
			for (DownloadInfo info : list) {
				boolean isVR = info.isVR();
				if (isVR) {
					addTask(info, true, isVR);
				}
			}
		}
	}
	
	/**
	 * Counterpart of pauseTask that also requires the entry to be VR.
	 */
	public void pauseVRTask(long albumId, int vid) {
        DownloadInfo downloadInfo = getDownloadInfo(getTaskKey(albumId, vid));
        if (downloadInfo == null) {
            return;
        }

        int state = downloadInfo.getState();
        boolean isVR = downloadInfo.isVR();

        if (isVR && (state == DOWNLOADING || state == WAITING)
                && downloadInfo.getTask() != null) {
            downloadInfo.getTask().pause();
        }
    }
	
	
	/**
	 * 暂停指定的任务
	 * @param taskKey
	 */
	public void pauseTask(String taskKey) {
		// Only WAITING and DOWNLOADING entries with a task are paused; any other state, or an
		// unknown key, is ignored.
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		if (downloadInfo == null) {
			return;
		}
		int state = downloadInfo.getState();
		if ((state == DOWNLOADING || state == WAITING)
				&& downloadInfo.getTask() != null) {
			downloadInfo.getTask().pause();
		}
	}
	/**
	 * 把当前列表的任务全暂停
	 */
	public void pauseAllTask() {
		// Non-downloading entries are paused in a first pass and running ones in a second, so
		// every waiting entry is already paused before any running entry is; state is read afresh
		// in each pass.
		for (DownloadInfo info : mDownloadInfoList) {
			if (!info.isVR() && info.getState() != DOWNLOADING) {
				pauseTask(info.getTaskKey());
			}
		}
		
		for (DownloadInfo info : mDownloadInfoList) {
			if (!info.isVR() && info.getState() == DOWNLOADING) {
				pauseTask(info.getTaskKey());
			}
		}
	}
	
	/**
	 * 把指定的列表的任务全暂停
	 * @param list
	 */
	public void pauseTask(List<DownloadInfo> list) {
		if (list != null) {
			for (DownloadInfo info : list) {
				if (!info.isVR() && info.getState() != DOWNLOADING) {
					pauseTask(info.getTaskKey());
				}
			}
			
			for (DownloadInfo info : list) {
				if (!info.isVR() && info.getState() == DOWNLOADING) {
					pauseTask(info.getTaskKey());
				}
			}
		}
	}
	
	/**
	 * 把下载miu8列表中的VR部分全停止
	 */
	public void pauseVRTask() {
		
		for (DownloadInfo info : mDownloadInfoList) {
			if (info.isVR() && info.getState() != DOWNLOADING) {
				pauseTask(info.getTaskKey());
			}
		}
		
		for (DownloadInfo info : mDownloadInfoList) {
			if (info.isVR() && info.getState() == DOWNLOADING) {
				pauseTask(info.getTaskKey());
			}
		}
	}
	//删除用户目前正在下载的所有M3U8vr视频
	public void removeAllVRTask() {
		// Keys are collected first because removeTask takes entries out of mDownloadInfoList,
		// which cannot change while it is being iterated.
		List<String> removeList = new ArrayList<String>();
		for (DownloadInfo info : mDownloadInfoList) {
			if (info.isVR()) {
				removeList.add(info.getTaskKey());
			}
		}
		for (String key : removeList) {
			removeTask(key);
		}
	}
	
	/**
	 * 把下载miu8列表中的指定任务的VR部分全停止
	 * @param list
	 */
	public void pauseVRTask(List<DownloadInfo> list) {
		if (list != null) {
			for (DownloadInfo info : list) {
				if (info.isVR() && info.getState() != DOWNLOADING) {
					pauseTask(info.getTaskKey());
				}
			}
			
			for (DownloadInfo info : list) {
				if (info.isVR() && info.getState() == DOWNLOADING) {
					pauseTask(info.getTaskKey());
				}
			}
		}
	}

	/**
	 * 中止任务
	 * 
	 * @param taskKey
	 */
	public void stopTask(String taskKey) {

		// Entries in NONE or FINISH, or without a task, are left untouched.
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		if (downloadInfo == null) {
			return;
		}
		if (downloadInfo.getState() != NONE && downloadInfo.getState() != FINISH
				&& downloadInfo.getTask() != null) {
			downloadInfo.getTask().stop();
		}

	}

	/**
	 * 全停
	 */
	public void stopAllTask() {
		// Same two-pass order as pauseAllTask: entries not downloading are stopped before the
		// running ones, over both regular and VR entries.
		for (DownloadInfo info : mDownloadInfoList) {
			if (info.getState() != DOWNLOADING) {
				stopTask(info.getTaskKey());
			}

		}

		for (DownloadInfo info : mDownloadInfoList) {
			if(info.getState() ==DOWNLOADING){
				stopTask(info.getTaskKey());
			}
		}

	}
	
	/**
	 * 删除指定专辑下的所有分集任务，并移除该专辑的映射
	 * @param videoId
	 */
	public void removeTask(long videoId) {
		// Reads mMap, so it only finds albums indexed by the last getAlbumList call; otherwise
		// nothing is removed.
		List<DownloadInfo> infos = getInfoListByVid(videoId);
		Log.d(TAG, "removeTask infos = " + infos);
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				//循环删除列表内视频
				DownloadInfo info = infos.get(i);
				removeTask(info);
			}
			if (mMap != null && mMap.size() > 0 && mMap.containsKey(videoId)) {
				// The album mapping is dropped only after its entries have been removed.
				mMap.remove(videoId);
			}
		}
	}

	/**
	 * 移除任务，同时把文件删除
	 * @param taskKey
	 */
	public void removeTask(String taskKey) {
		removeTask(taskKey, true);

	}

	public void removeTask(DownloadInfo info) {
		removeTask(info.getTaskKey());
	}
	
	/**
	 * 删除专辑下的所有任务
	 * @param album
	 */
	public void removeTask(VideoAlbum album) {
		// The album's items are cast to DownloadInfo, so they must be DownloadInfo objects; keys
		// are copied before removing.
		List<DownloadInfo> infos = album.getVideoInfos();
		List<String> keyList = new ArrayList<>();
		if (infos != null) {
			for (VideoInfo info : infos) {
				DownloadInfo downloadInfo = (DownloadInfo) info;
				keyList.add(downloadInfo.getTaskKey());
			}
			for (String key : keyList) {
				removeTask(key);
			}
		}
	}

	/**
	 * 移除任务
	 * 
	 * @param taskKey
	 * @param isDeleteFile
	 */
	public void removeTask(String taskKey, boolean isDeleteFile) {
		// Order matters: the task is paused first, then the entry leaves the list with listeners
		// notified, then files go, and the database row is deleted last.
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		if (downloadInfo == null) {
			return;
		}
		pauseTask(taskKey);
		removeTaskByKey(taskKey);
		if (isDeleteFile)
			deleteFile(downloadInfo.getTargetPath());
		
		DownloadDBManager.INSTANCE.delete(taskKey);
	}

	/**
	 * Snapshots all keys first, since each removal shrinks the list being walked.
	 */
	public void removeAllTask() {
		List<String> removeList = new ArrayList<String>();
		for (DownloadInfo info : mDownloadInfoList) {
			removeList.add(info.getTaskKey());
		}
		for (String key : removeList) {
			removeTask(key);
		}
	}

	/**
	 * The entry from the managed list is used, not the argument, so an unknown key does nothing.
	 */
	public void reStartTask(DownloadInfo info, boolean isLocalCache) {
		Log.d(TAG, "reStartTask step 1");
		if (info == null) {
			return;
		}
		DownloadInfo downloadInfo = getDownloadInfo(info.getTaskKey());
		if (downloadInfo == null) {
			return;
		}
		
		Log.d(TAG, "reStartTask step 2 ");
		int state = downloadInfo.getState();
		
		Log.d(TAG, "reStartTask state = " + state);
		// Only entries still marked WAITING or DOWNLOADING get a fresh task here; paused, failed
		// and finished ones stay as they are.
		if (state == DOWNLOADING || state == WAITING ) { //未下载完成重新添加任务时
			downloadInfo.setTask(new DownloadTask(downloadInfo, isLocalCache));
		}
	}

	/**
	 * 重新加载当前从列表中没刷出来的数据，恢复至下载之前的数据
	 * 
	 * @param downloadInfos
	 */
	public void reStartTask(List<DownloadInfo> downloadInfos, boolean isLocalCache) {
		if (downloadInfos != null && downloadInfos.size() > 0) {
			for (int i = 0; i < downloadInfos.size(); i++) {
				DownloadInfo downloadInfo = downloadInfos.get(i);
				reStartTask(downloadInfo, isLocalCache);
			}
		}
	}

	/**
	 * 重新开始任务
	 * 
	 * @param taskKey
	 */
	public void restartTask(String taskKey) {
		// A running task must end before a new one is attached, so that case waits on the
		// executor; other states restart at once.
		final DownloadInfo downloadInfo = getDownloadInfo(taskKey);

		if (downloadInfo == null) {
			return;
		}

		if (downloadInfo.getState() == DOWNLOADING) {
			// Registered before pausing, so the end of the paused runnable cannot happen before
			// the listener is in place.
			threadPool.getExecutor().addOnTaskEndListener(new ExecutorWithListener.OnTaskEndListener() {

				@Override
				public void onTaskEnd(Runnable mRunnable) {
					// The listener unregisters itself and restarts the entry once the runnable of
					// this entry's current task has ended.
					if (mRunnable == downloadInfo.getTask().getRunnable()) {
						// Removing itself ensures the restart runs once; the restart is posted to
						// the handler instead of running on the thread that reports the task end.
						threadPool.getExecutor().removeOnTaskEndListener(this);
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								restartTaskByKey(downloadInfo.getTaskKey());
							}
						});
					}
				}
			});
			// This pause is what makes the current runnable end and fire the listener above.
			pauseTask(taskKey);

		} else {
			pauseTask(taskKey);
			// pauseTask is a no-op unless the entry is WAITING, so restartTaskByKey then attaches
			// a new task for any state other than DOWNLOADING.
			restartTaskByKey(taskKey);
		}
	}

	/**
	 * 恢复任务
	 * 
	 *            如果当前状态为 DOWNLOADING则不处理
	 */
	private void restartTaskByKey(String taskKey) {
		// The task is always built with local caching enabled, unlike addTask, which takes it as a
		// parameter.
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		if (downloadInfo == null) {
			return;
		}

		if (downloadInfo.getState() != DOWNLOADING) {
			downloadInfo.setTask(new DownloadTask(downloadInfo, true));
		}
	}
	
	/**
	 * Linear search of the shared list; the first entry whose key matches wins, and a null taskKey
	 * throws.
	 */
	public DownloadInfo getDownloadInfo(String taskKey) {
		for (DownloadInfo info : mDownloadInfoList) {
			if (taskKey.equals(info.getTaskKey())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Same search as the key overload, building the key from album id and video id first.
	 */
	public DownloadInfo getDownloadInfo(long albumId, int vid) {
		String key = getTaskKey(albumId, vid);
		for (DownloadInfo info : mDownloadInfoList) {
			if (key.equals(info.getTaskKey())) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Listeners see the entry before it leaves the list, and at most one entry is removed.
	 */
	private void removeTaskByKey(String taskKey) {
		ListIterator<DownloadInfo> listIterator = mDownloadInfoList.listIterator();
		while (listIterator.hasNext()) {
			DownloadInfo downloadInfo = listIterator.next();
			if (taskKey.equals(downloadInfo.getTaskKey())) {
				DownloadCallback callback = mDownloadUIHandler.getmDownloadCallback();
				if (callback != null) {
					callback.onRemove(downloadInfo);
				}
				if (mDownloadListener != null)
					mDownloadListener.onRemove(downloadInfo);
				listIterator.remove();
				break;
			}
		}

	}

	/**
	 * An empty path or a missing file counts as already deleted and returns true.
	 */
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		if (TextUtils.isEmpty(sPath)) {
			return true;
		}
		File file = new File(sPath);
		if (!file.exists()) {

			System.out.println("deleteFile11111111111");
			return true;
		}
		// 判断是否为文件
		if (file.isFile()) {

			return file.delete();
		} else if (file.isDirectory()) {
			// An empty or unlistable folder returns true after its delete attempt.
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return true;
			}
			// Only direct children are deleted; a child that is itself a non-empty folder stays,
			// so the folder's own delete then fails and false is returned.
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}

			System.out.println("deleteFile2222222222");
			return file.delete();
		}
		return flag;
	}

	// getter setter
	public String getTargetFolder() {
		return mTargetFolder;
	}

	public void setTargetFolder(String value) {
		this.mTargetFolder = value;
	}

	public DownloadThreadPool getThreadPool() {
		return threadPool;
	}

	public DownloadUIHandler getHandler() {
		return mDownloadUIHandler;
	}

	//重新返回当前可用的用于展示的Model
	public List<DownloadInfo> getAllTask() {
		// Returns every non-VR entry, including ones it just reset; a FINISH entry whose folder is
		// incomplete is rewritten as ERROR and saved first.
		List<DownloadInfo> infos = new ArrayList<>();
		for (DownloadInfo info : mDownloadInfoList) {
			if (info != null && !info.isVR()) {
				int state = info.getState();
				if (state == FINISH) {
					if (!isFinished(info)) {
						info.setProgress(0);
						info.setTsDownloadCount(0);
						info.setDownloadLength(0);
						info.setNetworkSpeed(0);
						info.setState(ERROR);
						DownloadDBManager.INSTANCE.update(info);
					}
				}
				
				infos.add(info);
			}
		}
		
		return infos;
	}
	
	/**
	 * Completeness is judged by counting folder entries against the stored ts total plus one.
	 */
	public static boolean isFinished(DownloadInfo info) {
		if (info != null) {
			String targetPath = info.getTargetPath();
			File file = new File(targetPath);
			if (file.exists() && file.isDirectory()) {
				long length = file.listFiles().length;
				int count = info.getTsTotalCount();
				int downloadCount = info.getTsDownloadCount();
				// Example: tsTotalCount 10 expects 11 entries; 11 gives true, 9 gives false, and
				// 12 also ends up false because no branch matches; downloadCount is only logged.
				count = count + 1;
				downloadCount = downloadCount + 1;
				//需另加一个解密文件，所以+1
				Log.d(TAG, "length = " + length);
				Log.d(TAG, "count = " + count);
				Log.d(TAG, "downloadCount = " + downloadCount);
				
				// A missing path, or one that is not a folder, skips all checks and returns false.
				if (length <= 0) {
					return false;
				} else if (length == count) {
					return true;
				} else if (length < count) {
					return false;
				}
				
			}
		}
		return false;
	}
	
	/**
	 * 获取已下载完成的VR视频model
	 * @return
	 */
	public List<DownloadInfo> getAllVRTask() {
		// Unlike getAllTask, incomplete FINISH entries are only left out here, not reset or saved.
		List<DownloadInfo> infos = new ArrayList<>();
		for (DownloadInfo info : mDownloadInfoList) {
			if (info != null) {
				int state = info.getState();
				//只选择VR视频
				if (info.isVR() && state == FINISH) {
					if (isFinished(info)) {
						infos.add(info);
					}
				}
			}
		}
		return infos;
	}
	
	/**
	 * 正在下载的个数
	 */
	public int getTaskNum() {
		// Counts WAITING and DOWNLOADING entries across both regular and VR entries.
		int taskNum = 0;
		if (mDownloadInfoList != null && mDownloadInfoList.size() > 0) {
			for (int i = 0; i < mDownloadInfoList.size(); i++) {
				DownloadInfo info = mDownloadInfoList.get(i);
				int state = info.getState();
				if (state == WAITING ||
						state == DOWNLOADING) {
					taskNum ++;
				}
					
			}
		}
		return taskNum;
	}

	/**
	 * 根据列表中各分集的状态返回整体状态：
	 * 有下载中的返回DOWNLOADING，其次有异常的返回ERROR，其次有暂停的返回PAUSE，
	 * 全部等待返回WAITING，全部完成返回FINISH，否则返回NONE
	 * 
	 * @param list 分集列表
	 * @return
	 */
	public int getDownloadState(List<DownloadInfo> list) {
		// Null entries and entries in NONE or DELETE are counted in no bucket, but still count
		// toward list.size().
		int state = NONE;
		if (list != null) {
			int start = 0; //下载中
			int error = 0; //下载错误
			int wait = 0;
			int stop = 0;
			int finish = 0;
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo info = list.get(i);
				if (info != null) {
					int tempState = info.getState();
					if (tempState == WAITING) {
						++wait;
					} else if (tempState == DOWNLOADING) {
						++start;
					}  else if (tempState == PAUSE) {
						++stop;
					} else if (tempState == FINISH) {
						++finish;
					} else if (tempState == ERROR) {
						++error;
					}
				}
			}
			// Priority is DOWNLOADING, then ERROR, then PAUSE; example: FINISH, PAUSE, WAITING
			// gives PAUSE.
			if (start != 0) {
				Log.d(TAG, "start ret = " + DOWNLOADING);
				return DOWNLOADING;
			}
			
			if (error != 0) {
				Log.d(TAG, "error ret = " + ERROR);
				return ERROR;
			}
			
			if (stop != 0) {
				Log.d(TAG, "stop ret = " + PAUSE);
				return PAUSE;
			}
			
			// An empty list satisfies this with 0 == 0 and returns WAITING; a mix of WAITING and
			// FINISH matches neither check and yields NONE.
			if (wait == list.size()) {
				Log.d(TAG, "wait ret = " + WAITING);
				return WAITING;
			}
			
			if (finish == list.size()) {
				Log.d(TAG, "finish ret = " + FINISH);
				return FINISH;
			}
		}
		
		return state;

	}
	
	/**
	 * 返回单个任务的状态，状态为完成但文件不完整时重置为ERROR
	 * @param downloadInfo
	 * @return
	 */
	public int getDownloadState(DownloadInfo downloadInfo) {
		// A null entry yields NONE; ERROR is the result only when a FINISH entry fails the file
		// check.
		int ret = ERROR;
		if (downloadInfo != null) {
			int state = downloadInfo.getState();
			//存在状态完成，但未下载完成的情况
			if (state == FINISH) {
				// Has the side effect of resetting the counters and saving the entry as ERROR, so
				// later calls report ERROR too.
				if(!isFinished(downloadInfo)) {
					downloadInfo.setProgress(0);
					downloadInfo.setTsDownloadCount(0);
					downloadInfo.setDownloadLength(0);
					downloadInfo.setNetworkSpeed(0);
					downloadInfo.setState(ERROR);
					DownloadDBManager.INSTANCE.update(downloadInfo);
				} else {
					ret = state;
				}
				
			} else {
				ret = state;
			}

		} else {
			ret = NONE;
		}
		
		return ret;
	}
	
	/**
	 * 根据专辑ID，以及分集id获取相应状态，如果返回为4，则不需要更新状态和数据库
	 * @param albumId
	 * @param vid
	 * @return
	 */
	public int getDownloadState(long albumId, int vid) {
		// An unknown key gives NONE through the null branch of getDownloadState.
		String taskKey = getTaskKey(albumId, vid);
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		return getDownloadState(downloadInfo);
	}
	
	/**
	 * Sums getTotalLength over non-null entries; an empty or null list gives 0.
	 */
	public long getTotalSize(List<DownloadInfo> list) {
		long totalSize = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo info = list.get(i);
				if (info != null) {
					totalSize += info.getTotalLength();
				}
			}
		}
		return totalSize;
	}
	
	public long getDownloadSize(List<DownloadInfo> list) {
		long downloadSize = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo info = list.get(i);
				if (info != null) {
					downloadSize = downloadSize + info.getDownloadLength();
				}
			}
		}
		return downloadSize;
	}
	
	/**
	 * Integer average over all slots, nulls included as 0; example: 100, 50 and 0 give 150 / 3 =
	 * 50, and an empty list gives 0.
	 */
	public int getProgress(List<DownloadInfo> list) {
		int size = list.size();
		int max = 0; 
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				DownloadInfo info = list.get(i);
				if (info != null) {
					int temp = info.getProgress();
					max += temp;
				}
			}

			max = max / size;
		}
		
		return max;
	}
	
	/**
	 * Same averaging as getProgress: speeds 300 and 100 give 400 / 2 = 200.
	 */
	public long getNetSpeed(List<DownloadInfo> list) {
		long netSpeed = 0;
		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				DownloadInfo info = list.get(i);
				if (info != null) {
					long temp = info.getNetworkSpeed();
					netSpeed += temp;
				}
			}
			
			netSpeed = netSpeed / size;
		}
		
		return netSpeed;
	}
	
	/**
	 * Returns 0 as soon as any entry has playedFlag 0, and 1 otherwise, including for an empty
	 * list.
	 */
	public int getFirstPlayFlag(List<DownloadInfo> list) {
		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				DownloadInfo info = list.get(i);
				if (info != null) {
					if (info.getPlayedFlag() == 0) {
						return 0;
					}
				}
			}
		}
		return 1;
	}
	
	/**
	 * 返回当前下载的HttpUrl状态
	 * @param last_vid
	 * @param vid
	 * @return
	 */
	public String getDownloadHttpUrl(long last_vid, int vid) {
		String taskKey = getTaskKey(last_vid, vid);
		DownloadInfo downloadInfo = getDownloadInfo(taskKey);
		Log.d(TAG, "downloadInfo = " + downloadInfo);
		// The state check runs before downloadInfo is used, so an unknown key returns null through
		// the NONE state; the check may also reset an incomplete entry to ERROR.
		if (getDownloadState(last_vid, vid) == FINISH) {
			return downloadInfo.getHttpUrl();
		} else {
			return null;
		}
	}
	
	public List<VideoAlbum> getAlbumList() {
		
		List<VideoAlbum> albumList = new ArrayList<>();
		// Clearing first means mMap only ever holds finished, complete VR entries from this call.
		mMap.clear();
		List<DownloadInfo> infos = getAllVRTask();
		LogUtil.d(TAG, "infos = " + infos);
		
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				DownloadInfo info = infos.get(i);
				long albumId = info.getAlbumId();
				// mMap is cleared before grouping, so each call rebuilds the lists.
				List<DownloadInfo> list = mMap.get(albumId);
				if (list == null) {
					list = new ArrayList<>();
				}
				list.add(info);
				mMap.put(albumId, list);
			}
		}
		
		// One album per map key, named and pictured from its first entry; the result follows
		// HashMap order, not list order.
		for (Map.Entry<Long, List<DownloadInfo>> entry : mMap.entrySet()) {
			Long key = entry.getKey();
			List<DownloadInfo> list = entry.getValue();
			if (list != null && list.size() > 0) {
				DownloadInfo info = list.get(0);
				if (info != null) {
					VideoAlbum album = new VideoAlbum();
					album.setAlbumName(info.getAlbumName());
					album.setAlbumId(key);
					album.setAlbumName(info.getAlbumName());
					album.setAlbumImgUrl(info.getAlbumImgUrl());
					album.setVideoNum(list.size());
					if (list.size() >= 1) {
						albumList.add(album);
					}
				}
			}
		}
		
		return albumList;
	}
	
	/**
	 * Returns null when mMap is empty or the album is absent, so callers must handle null.
	 */
	public List<DownloadInfo> getInfoListByVid(long albumId) {
		List<DownloadInfo> list = null;
		if (mMap != null && mMap.size() > 0) {
			 list = mMap.get(albumId);
		}
		return list;
	}
	
	/**
	 * 根据ts文件的url地址去下载相应的MP4
	 * @param url
	 * @param position
	 */
	public void downloadMP4(final String url, final int position) {
		// A null url is ignored.
		if (url != null) {
			// mp4List holds urls already requested, so a repeat call for the same url does
			// nothing. A url is taken out of it once its request ends.
			if (mp4List.contains(url)) {
				return;
			}
			
			mp4List.add(url);
			// The file name is the MD5 string of the url, so the same url always maps to the same
			// file and an existing file is reused without a request.
			final String saveFilePath = getMP4SavePath() + Utils.getMd5String(url);
			final File file = new File(saveFilePath);
			if (file.exists()) {
				Log.d(TAG, "MP4文件存在");
				mp4List.remove(url);
				if (downloadMP4Callback != null) {
					downloadMP4Callback.onSuccess(saveFilePath, position);
				}
			} else {
				
				RequestParams params = new RequestParams(url);
				Log.d(TAG, "downloadMP4 url = " + url);
				Log.d(TAG, "downloadMP4 saveFilePath = " + saveFilePath);
				params.setSaveFilePath(saveFilePath);
				// Runs as an xUtils GET that saves the body to saveFilePath and reports through
				// the callback below.
				x.http().get(params, new Callback.CommonCallback<File>() {

					@Override
					public void onSuccess(File result) {
						Log.d(TAG, "downloadMP4 onSuccess path = " + result.getAbsolutePath());
						if (downloadMP4Callback != null) {
							mp4List.remove(url);
							downloadMP4Callback.onSuccess(saveFilePath, position);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (downloadMP4Callback != null) {
							mp4List.remove(url);
							downloadMP4Callback.onError(position);
						}
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					// Always called after the request ends, so the url is freed for a retry even
					// when no callback is set or the request was cancelled.
					@Override
					public void onFinished() {
						mp4List.remove(url);
					}

				});
			}
		}
	}
	
	
	/**
	 * 获取手机存储根目录
	 */
	private static String getSDCardPath() {
		File sdcardDir = android.os.Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath() + File.separator;
	}

	/**
	 * 下载MP4存储路径
	 */
	public String getMP4SavePath() {
		// Unlike the m3u8 folders, this path is rebuilt from the current storage directory on each
		// call.
		String savePath = getSDCardPath() + "vogue" + "/" + "mp4" + "/";
		return savePath;
	}
	
	/**
	 * 获取下载保存t文件夹地址
	 * @return
	 */
	public static String getSavePath(long albumId, int vid, boolean isVR) {
		// Example: albumId 12, vid 34 and not VR give DM_TARGET_FOLDER + "12/34/"; VR uses
		// DM_VR_TARGET_FOLDER with the same suffix.
		String savePath = DM_TARGET_FOLDER + albumId + "/" + vid + "/";
		
		if (isVR) {
			savePath = DM_VR_TARGET_FOLDER + albumId + "/" + vid + "/";
		}
		return savePath;
	}
	
}
