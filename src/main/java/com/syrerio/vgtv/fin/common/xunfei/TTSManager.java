/*
 * Wraps the iFlytek SpeechSynthesizer in a singleton that speaks text aloud and reports start,
 * progress, completion and errors to one OnTTSListener. init must run first. It creates the
 * synthesizer asynchronously, and a startTts call made before the InitListener succeeds only
 * stores the text, which the listener then speaks. Each startTts stops current speech, reapplies
 * fixed parameters from TTSUtils, and starts a stopped/playing/paused state that the pause, resume
 * and query methods read. If the speech component is missing, ApkInstaller is started, and after
 * broadcastRegister(true) a package-added broadcast replays the last text.
 */
package com.syrerio.vgtv.fin.common.xunfei;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.io.File;

public class TTSManager {

	private static final String TAG = "TTSManager";

	/**
	 * mTtsState holds one of these three values. The synthesizer callbacks and pause/resume/stop
	 * change it, and the isTts* queries read it.
	 */
	private static final int TTS_STATE_STOPPED = 0;
	private static final int TTS_STATE_PLAYING = 1;
	private static final int TTS_STATE_PAUSED = 2;
	
	private SpeechSynthesizer mTts = null;
	private Context mContext = null;
	private int mTtsState = TTS_STATE_STOPPED;
	/**
	 * Reset to -1 at each speak begin, so the first progress callback of an utterance is always
	 * forwarded.
	 */
	private int mTtsProgressPercent = -1;	// Tts 播放进度
	private boolean mIsTtsServerReady = false;
	/**
	 * Set when startTts runs before the engine is ready. A successful onInit clears it and speaks
	 * mTtsText.
	 */
	private boolean mStartTtsAfterServerReady = false;
	/**
	 * Set only when startSpeaking reports the component not installed. restartTts clears it, so a
	 * replay happens at most once per failure.
	 */
	private boolean mRestartAfterTtsPluginInstalled = false;
	private boolean mIsTtsPaused = false;
    private String mTtsText = null;
    
	private OnTTSListener mOnTTSListener = null;

	/**
	 * Fires for any added package, not just the speech component; restartTts decides whether
	 * anything is replayed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}			
			if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
				Log.d(TAG, "onReceive: ACTION_PACKAGE_ADDED, data="
						+ intent.getDataString());
				restartTts();
			}
		}
	};

	private static TTSManager mInstance = null;

	private TTSManager() {
	}

	/**
	 * After destroy() has cleared mInstance, the next call builds a fresh instance that needs init
	 * and setOnTTSListener again.
	 */
	public static final TTSManager getInstance() {
		if (mInstance == null) {
			mInstance = new TTSManager();
		}
		return mInstance;
	}
	
	public static void destroy() {
		if (mInstance != null) {
			mInstance.onDestroy();
			mInstance = null;
		}
	}

	public void setOnTTSListener(OnTTSListener l) {
		this.mOnTTSListener = l;
	}
	
	
	/**
	 * 初始化配置TTsSpeech
	 */
	public void init(Context context) {
		mContext = context;
		// Only the first init creates a synthesizer; later calls only replace mContext. A failed
		// onInit sets mTts back to null, so a later init can try again.
		if (mTts == null) {
			Log.d(TAG, "init");
			mTts = SpeechSynthesizer.createSynthesizer(mContext, new InitListener() {
				// 初始化组建对象监听器
				@Override
				public void onInit(int code) {
					Log.d(TAG, "InitListener init() code = " + code);
					if (code != ErrorCode.SUCCESS) {
						Log.d(TAG, "语音合成初始化失败,错误码：" + code);
						if (mOnTTSListener != null) {
							mOnTTSListener.onError(0, code);
						}
						mTts = null;
					} else {
						mIsTtsServerReady = true;
						if (mStartTtsAfterServerReady) {
							mStartTtsAfterServerReady = false;
							// Replays the text queued before readiness. If it is empty, startTts
							// only stops and returns.
							startTts(mTtsText);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Needs init first because it uses mContext. Unregistering a receiver that was never
	 * registered makes Android throw IllegalArgumentException.
	 */
	public void broadcastRegister(boolean register){
		
		if(register){
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			// Package broadcasts carry a "package:" data URI, and without this scheme the filter
			// would match none of them.
			filter.addDataScheme("package");
			mContext.registerReceiver(mBroadcastReceiver, filter);
		}else{
			
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	
	}
	

	/**
	 * 语音合成
	 * @param ttstext 语音上报内容
	 */
	public void startTts(String ttstext) {
		if (mIsTtsServerReady) {
			// Stopping first lets a new call interrupt the current utterance, so an empty text
			// works as a plain stop.
			stopTts();
			if (TextUtils.isEmpty(ttstext) || mTts == null) {
				return;
			}
			// Stored so the init listener or restartTts can speak it again.
			mTtsText = ttstext;
			setTtsParams();
			int code = mTts.startSpeaking(ttstext, new SynthesizerListener() {
				@Override
				public void onSpeakBegin() {
					Log.d(TAG, "开始播放");
					mTtsState = TTS_STATE_PLAYING;
					mTtsProgressPercent = -1;
					if (mOnTTSListener != null) {
						mOnTTSListener.onTtsStart();
					}
				}

				@Override
				public void onSpeakPaused() {
					Log.d(TAG, "暂停播放");
					mTtsState = TTS_STATE_PAUSED;
				}

				@Override
				public void onSpeakResumed() {
					Log.d(TAG, "继续播放");
					mTtsState = TTS_STATE_PLAYING;
				}

				@Override
				public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
					Log.d(TAG, "onBufferProgress: percent=" + percent + ", beginPos=" + beginPos + ", endPos=" + endPos + ", info=" + info);
				}

				@Override
				public void onSpeakProgress(int percent, int beginPos, int endPos) {
					Log.d(TAG, "onSpeakProgress: percent=" + percent + ", beginPos=" + beginPos + ", endPos=" + endPos);
					// Forwards only changed percentages. For example, callbacks with 10, 10, 12
					// reach the listener as 10 and 12.
					if (mTtsProgressPercent != percent) {
						mTtsProgressPercent = percent;
						if (mOnTTSListener != null) {
							mOnTTSListener.onProgress(percent, beginPos, endPos);
						}
					}
				}

				@Override
				public void onCompleted(SpeechError error) {
					// Set on both success and error, so isTtsStopped is true after any finished
					// utterance.
					mTtsState = TTS_STATE_STOPPED;
					if (error == null) {
						Log.d(TAG, "播放完成");
						if (mOnTTSListener != null) {
							mOnTTSListener.onComplete();
						}
					} else if (error != null) {
						Log.d(TAG, error.getPlainDescription(true));
						if (mOnTTSListener != null) {
							mOnTTSListener.onError(2, error.getErrorCode());
						}
					}
				}

				@Override
				public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
				}
			});
			if (code != ErrorCode.SUCCESS) {
				// A missing component is handled by installing it rather than by calling onError.
				if (code == ErrorCode.ERROR_COMPONENT_NOT_INSTALLED) {
					mRestartAfterTtsPluginInstalled = true;
					// The cast requires init to have received an Activity; any other Context
					// throws ClassCastException here.
					ApkInstaller mInstaller = new ApkInstaller((Activity) mContext);
					mInstaller.install();
				} else {
					Log.d(TAG, "语音合成失败,错误码: " + code);
					if (mOnTTSListener != null) {
						mOnTTSListener.onError(1, code);
					}
				}
			}
		} else {
			// 保存文本，待引擎初始化完成后播放
			mTtsText = ttstext;
			mStartTtsAfterServerReady = true;
		}
	}

	/**
	 * 暂停播放
	 */
	public void pauseTts() {
		// Acts only while playing. Calling it while paused or stopped does nothing.
		if ((mTts != null) && (mTtsState == TTS_STATE_PLAYING)) {
			mIsTtsPaused = true;
			mTtsState = TTS_STATE_PAUSED;
			mTts.pauseSpeaking();
		}
	}

	/**
	 * 恢复播放
	 */
	public void resumeTts() {
		if ((mTts != null) && (mTtsState == TTS_STATE_PAUSED)) {
			mIsTtsPaused = false;
			mTtsState = TTS_STATE_PLAYING;
			mTts.resumeSpeaking();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopTts() {
		// The state becomes stopped even when no synthesizer exists.
		mTtsState = TTS_STATE_STOPPED;
		if (mTts != null) {
			mTts.stopSpeaking();
			mIsTtsPaused = false;
		}
	}

	/**
	 * True 正在播放
	 */
	public boolean isTtsPlaying() {
		return mTtsState == TTS_STATE_PLAYING;
	}
	
	/**
	 * True 已暂停
	 */
	public boolean isTtsPaused() {
		return mTtsState == TTS_STATE_PAUSED;
	}
	
	/**
	 * True 已停止
	 */
	public boolean isTtsStopped() {
		return mTtsState == TTS_STATE_STOPPED;
	}
	
	/**
	 * 重新播放文本
	 */
	private void restartTts() {
		// Needs both the install flag and a non-empty stored text. Clearing the flag before
		// startTts stops a second package broadcast from replaying again.
		if (mRestartAfterTtsPluginInstalled && !TextUtils.isEmpty(mTtsText)) {
			mRestartAfterTtsPluginInstalled = false;
			startTts(mTtsText);
		}
	}

	/**
	 * 合成参数配置
	 */
	private void setTtsParams() {
		mTts.setParameter(SpeechConstant.PARAMS, null);
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		mTts.setParameter(SpeechConstant.VOICE_NAME, TTSUtils.TTS_VOICER);
		mTts.setParameter(SpeechConstant.SPEED, TTSUtils.TTS_SPEED_PREFERENCE);// 设置语速
		mTts.setParameter(SpeechConstant.PITCH, TTSUtils.TTS_PITCH_PREFERENCE);// 设置音调
		mTts.setParameter(SpeechConstant.VOLUME, TTSUtils.TTS_VOLUME_PREFERENCE);// 设置音量
		mTts.setParameter(SpeechConstant.STREAM_TYPE, TTSUtils.TTS_STREAM_PREFERENCE);// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.REQUEST_AUDIO_FOCUS, "true");
		// 设置音频保存格式和路径
		mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// Each start deletes the previous tts.wav, so the saved audio only ever holds the latest
		// utterance. The path may be null when storage or the app name is unavailable.
		mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, getLocalPath());
	}
	
	/**
	 * 获取本地文件路径
	 */
	private String getLocalPath() {
		String strPath = null;
		String strFolder = Utils.getAccessableStorageFolderFile();
		String strAppName = Utils.getApplicationName(mContext);
		// The application name only gates the path; it does not appear in the folder name.
		if (!TextUtils.isEmpty(strFolder) && !TextUtils.isEmpty(strAppName)) {
			strFolder += "/vogue/cache/tts/";
			Log.d(TAG, "getLocalPath: strFolder=" + strFolder);
			File folder = new File(strFolder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(strFolder, "tts.wav");
			strPath = file.getAbsolutePath();
			if (file.exists())
				file.delete();
			Log.d(TAG, "getLocalPath: strPath=" + strPath);
		}
		return strPath;
	}

	private void onDestroy() {
		if (mTts != null) {
			mTts.stopSpeaking();
			mTts.destroy();
			mTts = null;
		}
		mContext = null;
		// Clearing readiness means that if this object were still used, startTts would only queue
		// text.
		mIsTtsServerReady = false;
	}
	
	/**
	 * In onError, what is 0 for an engine init failure, 1 when startSpeaking is rejected and 2 for
	 * an error reported on completion; extra carries the iFlytek error code.
	 */
	public interface OnTTSListener {
		/**
		 * 开始合成
		 */
		public void onTtsStart();
		/**
		 * 合成结束
		 */
		public void onComplete();
		
		/**
		 * 错误
		 */
		public void onError(int what, int extra);
		
		/**
		 * 合成进度
		 */
		public void onProgress(final int percent, final int beginPos, final int endPos);
	}

}
