/*
 * Keeps the user's playback history in two modes, chosen on each call by
 * TvUserInfoManager.gIsUserLogin. When logged in, records are sent to and fetched from the server
 * through VogueInterfaceManager; when logged out, they live in an in-memory list, newest first,
 * which is saved to and restored from PlaybackRecordDataBaseHelper. Server replies come back as
 * Messages on mHandler, with arg1 as the result code (1 means success) and obj as the JSON body. A
 * clock offset taken from the server time reply is added to the local clock when stamping records.
 * Database saves and clears only happen after restoreRecordsFromDb has created the helper; before
 * that they touch only the list.
 */
package com.syrerio.vgtv.fin.common.database;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonRecordListDatas;
import com.syrerio.vgtv.fin.common.bean.json.JsonServerTimeDatas;
import com.syrerio.vgtv.fin.common.bean.json.PlaybackRecord;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class PlaybackRecordManager {

	private static final String TAG = "PlaybackRecordManager";
	private static final int MSG_GET_SERVER_TIME = 1;
	private static final int MSG_SYNC_RECORDS = 2;
	private static final int MSG_SEND_RECORD = 3;
	private static final int MSG_GET_RECORDS = 4;
	private static final int MSG_CLEAR_RECORDS = 5;
	private static final long DEBUG_TIME_INTERVAL = 3 * 24 * 60 * 60 * 1000;

	private PlaybackRecordDataBaseHelper mDataBaseHelper = null;
	/**
	 * Local history ordered newest first; stays null until the first record is added or a restore
	 * finishes.
	 */
	private List<PlaybackRecord> mRecordList = null;
	/**
	 * Only the most recent listener passed while logged in receives the server reply; an earlier
	 * one is replaced.
	 */
	private OnPlaybackRecordsListener mListener = null;
	/**
	 * Milliseconds to add to the local clock to get server time; stays 0 until a server time reply
	 * arrives.
	 */
	private long mTimeOffset = 0;

	private static PlaybackRecordManager mInstance = null;

	PlaybackRecordManager() {
	}

	public static PlaybackRecordManager getInstance() {
		if (mInstance == null) {
			mInstance = new PlaybackRecordManager();
		}

		return mInstance;
	}

	/**
	 * Writes the in-memory list to the database before dropping the instance, so the next
	 * getInstance starts with no list and no database helper.
	 */
	public static void destroy() {
		if (mInstance != null) {
			mInstance.onDestroy();
			mInstance = null;
		}
	}

	/**
	 * Logged in, the clear is only requested from the server and its reply is just logged; logged
	 * out, the list and the table are emptied at once.
	 */
	public void clearAll() {
		if (TvUserInfoManager.gIsUserLogin) {
			String strUrl = VogueInterfaceManager.getClearRecordsUrl();
			Log.d(TAG, "clearAll: strUrl=" + strUrl);
			if (!TextUtils.isEmpty(strUrl)) {
				VogueInterfaceManager.requestJsonFromUrl(strUrl, Globals.gToken,
						mHandler, MSG_CLEAR_RECORDS);
			}
		} else {
			if (mRecordList != null) {
				mRecordList.clear();
			}

			if (mDataBaseHelper != null) {
				mDataBaseHelper.clearRecords();
			}
		}
	}

	public void requestServerTime() {
		String strUrl = VogueInterfaceManager.getServerTimeUrl();
		Log.d(TAG, "requestServerTime: url=" + strUrl);
		if (!TextUtils.isEmpty(strUrl)) {
			VogueInterfaceManager.requestJsonFromUrl(strUrl, Globals.gToken,
					mHandler, MSG_GET_SERVER_TIME);
		}
	}

	/**
	 * With true, the whole local list is uploaded as URL-encoded JSON, and on success onSyncResult
	 * wipes the local copies; with false, the list is only written to the database.
	 */
	public void syncRecordsWithServer(boolean bSync) {
		if (bSync) {
			Log.i(TAG, "syncRecordsWithServer: band new, sync records and clear.");
			if (mRecordList != null) {
				Gson gson = new Gson();
				String jsonRecords = gson.toJson(mRecordList);
				if (!TextUtils.isEmpty(jsonRecords)) {
					jsonRecords = Uri.encode(jsonRecords);
					if (!TextUtils.isEmpty(jsonRecords)) {
						String strUrl = VogueInterfaceManager
								.getRecordsSyncUrl(jsonRecords);
						if (!TextUtils.isEmpty(strUrl)) {
							VogueInterfaceManager.requestJsonFromUrl(strUrl,
									Globals.gToken, mHandler, MSG_SYNC_RECORDS);
						}

					}
				}
			}
		} else {
			Log.i(TAG, "syncRecordsWithServer: change user, save record list?");
			saveRecordsToDb();
		}
	}

	public void setPlaybackRecord(PlaybackRecord record) {
		if (TvUserInfoManager.gIsUserLogin) {
			sendRecordToServer(record);
		} else {
			saveToList(record);
		}
	}

	/**
	 * Logged out, the listener is called at once with the list, which may be null; logged in, it
	 * is called later from the handler, and only on a successful reply.
	 */
	public void getPlaybackRecords(OnPlaybackRecordsListener listener) {
		if (TvUserInfoManager.gIsUserLogin) {
			mListener = listener;
			requestRecordsFromServer();
		} else {
			listener.onReady(mRecordList);
		}
	}

	/**
	 * The query runs on a new thread. Its result is merged into mRecordList on the handler thread
	 * only when it finishes, so earlier readers see the previous list.
	 */
	public void restoreRecordsFromDb(Context context) {
		if (mDataBaseHelper == null) {
			mDataBaseHelper = new PlaybackRecordDataBaseHelper(context);
		}
		// The user id is captured now, so the query and the later merge use the same id even if
		// the login changes while the thread runs.
		final long userId = TvUserInfoManager.gUserId;

		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "restoreRecordsFromDb, run...");
				final List<PlaybackRecord> restored = mDataBaseHelper
						.quaryRecordData(userId);
				// Posting the merge to mHandler keeps every change to mRecordList on the handler's
				// thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mergeRestoredRecords(userId, restored);
					}
				});
			}
		}).start();
	}

	/**
	 * The single record is wrapped in a one-element list so it uses the same sync URL format as
	 * the bulk upload.
	 */
	private void sendRecordToServer(PlaybackRecord record) {
		if (record != null) {
			List<PlaybackRecord> list = new ArrayList<PlaybackRecord>();
			record.setUpdateTime(getTimeStamp());
			list.add(record);
			Gson gson = new Gson();
			String jsonRecords = gson.toJson(list);
			if (!TextUtils.isEmpty(jsonRecords)) {
				jsonRecords = Uri.encode(jsonRecords);
				String strUrl = VogueInterfaceManager
						.getRecordsSyncUrl(jsonRecords);
				if (!TextUtils.isEmpty(strUrl)) {
					VogueInterfaceManager.requestJsonFromUrl(strUrl,
							Globals.gToken, mHandler, MSG_SEND_RECORD);
				}
			}
		}
	}

	private void requestRecordsFromServer() {
		String strUrl = VogueInterfaceManager.getRecordsUrl();
		if (!TextUtils.isEmpty(strUrl)) {
			Log.d(TAG, "requestRecordsFromServer: url=" + strUrl);
			VogueInterfaceManager.requestJsonFromUrl(strUrl, Globals.gToken,
					mHandler, MSG_GET_RECORDS);

		}
	}

	/**
	 * The restored list becomes the base, and records added before the restore finished are
	 * replayed from the end to the front. For example, with added = [C, B, A] (newest first), A is
	 * added, then B, then C, so C ends up first. Records belonging to other users are dropped. A
	 * replayed record with the same video id and idx replaces its restored copy.
	 */
	private void mergeRestoredRecords(long userId, List<PlaybackRecord> restored) {
		List<PlaybackRecord> added = mRecordList;
		mRecordList = restored;
		if (added != null) {
			for (int i = added.size() - 1; i >= 0; --i) {
				if (added.get(i).getUserId() == userId) {
					addRecordToList(added.get(i));
				}
			}
		}
	}

	private void saveRecordsToDb() {
		if (mDataBaseHelper != null) {
			mDataBaseHelper.setRecordData(mRecordList);
		}
	}

	private void saveToList(PlaybackRecord record) {
		if (record != null) {
			record.setUpdateTime(getTimeStamp());
			addRecordToList(record);
		}
	}

	/**
	 * For example, a local time of 1000 with an offset of 500 gives 1500.
	 */
	private long getTimeStamp() {
		long currTime = System.currentTimeMillis();
		currTime += mTimeOffset;

		return currTime;
	}

	/**
	 * On success, the database and the list are emptied so the uploaded records are not uploaded
	 * again; on failure the local records are kept.
	 */
	private void onSyncResult(int error, Object obj) {
		if (error == 1) {
			if (mDataBaseHelper != null) {
				mDataBaseHelper.clearRecords();
			}

			if (mRecordList != null) {
				mRecordList.clear();
				mRecordList = null;
			}
		} else {
			Log.d(TAG, "onSyncResult: error=" + obj);
		}
	}

	/**
	 * mListener is not cleared after use, so any later records reply would reach the same
	 * listener.
	 */
	private void onRecordsRequestResult(int error, Object obj) {
		if (error == 1 && obj != null) {
			Gson gson = new Gson();
			final JsonRecordListDatas recordDatas = gson.fromJson(
					obj.toString(), JsonRecordListDatas.class);
			if (recordDatas != null && mListener != null) {
				mListener.onReady(recordDatas.getUserPlayRecords());
			}
		}
	}

	/**
	 * Moves the record to the front, treating entries with the same video id and idx as one. For
	 * example, given [X, R, Y] and a new R', the list becomes [R', X, Y].
	 */
	private void addRecordToList(PlaybackRecord record) {
		Log.d(TAG, "addRecordToList: record=" + record);
		if (mRecordList == null) {
			mRecordList = new ArrayList<PlaybackRecord>();
		}

		final int len = mRecordList.size();
		if (len == 0) {
			mRecordList.add(record);
		} else {
			final int index = indexOfList(record);
			if (index < 0) {
				mRecordList.add(0, record);
			} else {
				mRecordList.remove(index);
				mRecordList.add(0, record);
			}
		}

	}

	/**
	 * Linear search on the video id and idx pair; returns -1 when there is no match or the list is
	 * null.
	 */
	private int indexOfList(PlaybackRecord record) {
		int index = -1;

		if (mRecordList != null) {
			final int len = mRecordList.size();
			final long vid = record.getVideoId();
			final int idx = record.getIdx();
			PlaybackRecord itemRecord = null;
			for (int i = 0; i < len; ++i) {
				itemRecord = mRecordList.get(i);
				if (itemRecord.getVideoId() == vid && itemRecord.getIdx() == idx) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	private void onServerTimeResult(int error, Object obj) {
		if (error == 1 && obj != null) {
			Gson gson = new Gson();
			final JsonServerTimeDatas datas = gson.fromJson(obj.toString(),
					JsonServerTimeDatas.class);
			if (datas != null) {
				// Offset is server time minus local time; for example, a server time of 1,000,500
				// with a local time of 1,000,000 gives 500.
				mTimeOffset = datas.getTime() - System.currentTimeMillis();
				Log.d(TAG, "onServerTimeResult: mTimeOffset=" + mTimeOffset);
			}
		}
	}

	private void onClearResult(int error, Object obj) {
		Log.i(TAG, "onClearResult: result=" + error + ", value=" + obj);
	}

	private void onDestroy() {
		Log.d(TAG, "onDestroy...");
		saveRecordsToDb();
	}

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that creates the manager,
	 * and all result callbacks run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each result method receives arg1 as the result code and obj as the response.
			switch (msg.what) {
			case MSG_GET_RECORDS:
				onRecordsRequestResult(msg.arg1, msg.obj);
				break;
			case MSG_SYNC_RECORDS:
				onSyncResult(msg.arg1, msg.obj);
				break;
			case MSG_GET_SERVER_TIME:
				onServerTimeResult(msg.arg1, msg.obj);
				break;
			case MSG_CLEAR_RECORDS:
				onClearResult(msg.arg1, msg.obj);
				break;
			}
		}
	};

	public interface OnPlaybackRecordsListener {
		void onReady(List<PlaybackRecord> recordList);
	}
}
