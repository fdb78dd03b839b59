/*
 * Shows an article's text read aloud by a speech engine, with a play/pause button, a seek bar and
 * percentage labels, and colours and scrolls the text as reading advances. onCreate builds the
 * views, reads the article id from the intent, installs a listener on the shared TTSManager and
 * requests the text. The reply reaches mHandler, which shows the text and starts speech. Engine
 * callbacks only post messages to mHandler, so progress, completion and line measuring all run in
 * handleMessage. Positions are character offsets into mTextString, and mTtsStartPosition marks
 * where the current utterance began.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonDatasArAudioContent;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetArAudioContent;
import com.syrerio.vgtv.fin.common.util.ScreenTitleUtils;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.xunfei.TTSManager;

public class TTSActivity extends VogueBaseActivity {
	private static final String TAG = "TTSActivity";

	/**
	 * Message codes dispatched in mHandler; for MSG_UPDATE_PROGRESS, arg1 carries the percent and
	 * arg2 the begin position.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1; // 更新朗读进度
	private static final int MSG_TTS_COMPLETE = 2; // TTS播放结束消息
	private static final int MSG_TTS_START = 3; // TTS开始同步文本参数消息
	private static final int MESSAGE_GET_TTS_TEXT = 4; // 获取TTS文本内容

	/**
	 * Each size here is a design pixel value multiplied by Globals.gScreenScale and truncated to
	 * int, read once when the class is initialized.
	 */
	private static final int TITLEBAR_HEIGHT = (int)(74 * Globals.gScreenScale); // 标题高度

	private static final int BACK_WIDTH = (int)(50 * Globals.gScreenScale); // 返回按钮宽度
	private static final int BACK_HEIGHT = (int)(65 * Globals.gScreenScale); // 返回按钮高度
    private static final int BACK_LEFT_MARGIN = (int)(32 * Globals.gScreenScale); // 返回按钮左边距

    private static final int CTRLBAR_HEIGHT = (int)(110 * Globals.gScreenScale); // 控制栏高度

	private static final int PLAY_PAUSE_WIDTH = (int)(40 * Globals.gScreenScale); // 播放/暂停按钮宽度
	private static final int PLAY_PAUSE_HEIGHT = (int)(62 * Globals.gScreenScale); // 播放/暂停按钮高度
    private static final int PLAY_PAUSE_LEFT_MARGIN = (int)(46 * Globals.gScreenScale); // 播放/暂停按钮左边距

    private static final int PROGRESS_TEXT_WIDTH = (int)(96 * Globals.gScreenScale); // 进度百分比文本宽度
    private static final int PROGRESS_TEXT_LEFT_MARGIN = (int)(28 * Globals.gScreenScale); // 进度文本左边距

    private static final int TOTAL_TEXT_RIGHT_MARGIN = (int)(51 * Globals.gScreenScale); // 总百分比文本右边距

    private static final int SEEKBAR_HORIZONTAL_MARGIN = (int)(22 * Globals.gScreenScale); // SeekBar左/右边距

    private static final float TITLE_TEXT_SIZE = 64 * Globals.gScreenScale;
    private static final float CONTENT_TEXT_SIZE = 48 * Globals.gScreenScale;
    private static final float PROGRESS_TEXT_SIZE = 36 * Globals.gScreenScale;
    private static final float CONTENT_TEXT_LINE_MULTI = 1.5f * Globals.gScreenScale;

    private ImageView mPlayPauseImage = null;
    private TextView mProgressText = null;
    private TextView mTotalText = null;
	private TextView mTitleText = null;
    private TextView mContentText = null;
    private SeekBar mSeekbar = null;
	private ScrollView mScroller = null;
	private String mTextString = null;
	private String mTextStringBackup = null;
	private TTSManager mTtsManager = null;

	/**
	 * Article id from the "arId" intent extra, 0 when the extra is absent.
	 */
	private int mArId = 0;
	/**
	 * Mirrors the last level set through setPlayPauseImage, so the seek listener can skip a
	 * redundant image change.
	 */
	private int mPlayPauseImageLevel = 0;
	/**
	 * Character offset in mTextString where the current utterance starts; onTtsProgress applies
	 * the engine's percent only to the text from here on.
	 */
	private int mTtsStartPosition = 0;
	private int mTtsTextLength = 0;
	/**
	 * Index of the first line in view, as tracked by scrollIfNeed; the next two fields hold the
	 * number of whole lines that fit and the average line height in pixels.
	 */
	private int mTopLine = 0;
	private int mMaxLinesDisplay = 0;
	private int mSingleLineHeight = 0;
	/**
	 * Scroll offset that scrollIfNeed last aimed for, used to pull the view back if it drifted;
	 * reset to 0 on completion.
	 */
	private int mScrollY = 0;

	/**
	 * Set only when onPause paused playing speech, so onResume resumes just that pause and not one
	 * the user chose.
	 */
	private boolean mActivityPauseCauseTtsPaused = false;
	/**
	 * Guards sendTtsStartStat so the start status is reported at most once per activity instance.
	 */
	private boolean mIsTtsStart = false;

	/**
	 * Line index to the layout's end offset of that line; null until MSG_TTS_START is handled, and
	 * cleared whenever new text is shown so it is rebuilt for the new layout.
	 */
	private SparseIntArray mTextPositionOfEachLines = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsScreenOrientationLocked = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tts);

		initView();

		getArId();

		/**
		 * 初始化TTS
		 */
		initTtsServer();

		// Runs after initTtsServer, so the listener is already installed when the reply arrives
		// and setTextContentView starts speech.
		getTextString();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mTtsManager != null) {
			// 注册广播
			mTtsManager.broadcastRegister(true);

			// 暂停播放后恢复
			if (mActivityPauseCauseTtsPaused) {
				mTtsManager.resumeTts();
				// Cleared so a later resume cannot resume the same pause twice.
				mActivityPauseCauseTtsPaused = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A finishing activity is not paused here; the manager is torn down in destroyView through
		// TTSManager.destroy().
		if (mTtsManager != null) {
			// 注销广播
			mTtsManager.broadcastRegister(false);

			// 页面未结束时
			if (!this.isFinishing() && mTtsManager.isTtsPlaying()) {
				// 暂停播放
				mTtsManager.pauseTts();
				mActivityPauseCauseTtsPaused = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		/**
		 * 销毁各View部件
		 */
		destroyView();
	}

	/**
	 * Sizes the title bar, buttons, labels and seek bar from the scaled constants and wires the
	 * click and seek listeners.
	 */
	protected void initView() {
		int titlebarHeight = ScreenTitleUtils.getScreenTitlebarHeight(this);
		RelativeLayout titleLayout = null;
		RelativeLayout.LayoutParams params = null;

		// 标题栏
		titleLayout = (RelativeLayout) findViewById(R.id.tts_title_bar_id);
		params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		params.height = TITLEBAR_HEIGHT;
		// The title bar is pushed below the system title bar only when ScreenTitleUtils reports a
		// positive height; otherwise the layout's own margin stays.
		if (titlebarHeight > 0) {
			params.topMargin = titlebarHeight;
		}
		titleLayout.setLayoutParams(params);

		// 返回
		ImageView backImage = (ImageView) findViewById(R.id.tts_back_id);
		params = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
		params.leftMargin = BACK_LEFT_MARGIN;
		params.width = BACK_WIDTH;
		params.height = BACK_HEIGHT;
		backImage.setLayoutParams(params);
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserBehaviorStatUtils.sendTtsBack();
				onBackPressed();
			}
		});

		// 标题
		mTitleText = (TextView) findViewById(R.id.tts_title_id);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);

		// 控制栏
		RelativeLayout ctrlBarLayout = (RelativeLayout) findViewById(R.id.tts_ctrl_bar_id);
		params = (RelativeLayout.LayoutParams) ctrlBarLayout.getLayoutParams();
		params.height = CTRLBAR_HEIGHT;
		ctrlBarLayout.setLayoutParams(params);

		// PlayPause按钮
        mPlayPauseImage = (ImageView) findViewById(R.id.tts_play_pause_id);
		params = (RelativeLayout.LayoutParams) mPlayPauseImage.getLayoutParams();
		params.leftMargin = PLAY_PAUSE_LEFT_MARGIN;
		params.width = PLAY_PAUSE_WIDTH;
		params.height = PLAY_PAUSE_HEIGHT;
		mPlayPauseImage.setLayoutParams(params);
		mPlayPauseImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayPause();
			}
		});

		// 进度文本
        mProgressText = (TextView) findViewById(R.id.tts_progress_text_id);
		params = (RelativeLayout.LayoutParams) mProgressText.getLayoutParams();
		params.leftMargin = PROGRESS_TEXT_LEFT_MARGIN;
		params.width = PROGRESS_TEXT_WIDTH;
		mProgressText.setLayoutParams(params);
		mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PROGRESS_TEXT_SIZE);

		// 完整进度文本
        mTotalText = (TextView) findViewById(R.id.tts_totle_text_id);
		params = (RelativeLayout.LayoutParams) mTotalText.getLayoutParams();
		params.rightMargin = TOTAL_TEXT_RIGHT_MARGIN;
		mTotalText.setLayoutParams(params);
		mTotalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PROGRESS_TEXT_SIZE);

		// 移动滑块seekbar
        mSeekbar = (SeekBar) findViewById(R.id.tts_seekbar_id);
		params = (RelativeLayout.LayoutParams) mSeekbar.getLayoutParams();
		params.leftMargin = SEEKBAR_HORIZONTAL_MARGIN;
		params.rightMargin = SEEKBAR_HORIZONTAL_MARGIN;
		mSeekbar.setLayoutParams(params);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags restart speech; the setProgress calls in onTtsProgress arrive
				// with fromUser false and so never loop back into startTts.
				if (fromUser && mTtsManager != null && !TextUtils.isEmpty(mTextString)) {
					if (progress <= 0) {
						mTtsStartPosition = 0;
					} else {
						// Seek progress runs one ahead of the character offset, since
						// onTtsProgress sets ttsCount + 1, so dragging to 11 restarts at character
						// 10; with max equal to the text length the substring start stays within
						// the text.
						mTtsStartPosition = progress - 1;
					}

					// 从指定位置开始播放
					mTtsManager.startTts(mTextString.substring(mTtsStartPosition));
					if (mPlayPauseImageLevel != 0) {
						setPlayPauseImage(0);
					}
				}
            }
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
            }
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
            }
		});

		// 文本区域
		mContentText = (TextView) findViewById(R.id.tts_text_container_id);
		mContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
		// Extra spacing is a third of the text size, with the multiplier itself also scaled.
		mContentText.setLineSpacing(CONTENT_TEXT_SIZE / 3, CONTENT_TEXT_LINE_MULTI);

		mScroller = (ScrollView) findViewById(R.id.tts_scroller_id);

		int padding;
		int bigSide = (Globals.gScreenWidth > Globals.gScreenHeight) ? Globals.gScreenWidth : Globals.gScreenHeight;
		int smallSide = (Globals.gScreenWidth > Globals.gScreenHeight) ? Globals.gScreenHeight : Globals.gScreenWidth;
		// Sides get an eighth of the longer screen side and top and bottom a tenth of the shorter;
		// a 1920x1080 screen gives 240 px and 108 px.
		padding = bigSide / 8;
		int paddingV = smallSide / 10;
		mScroller.setPadding(padding, paddingV, padding, paddingV);
	}

	/**
	 * Dropping the view references makes later handler work that checks for null skip its view
	 * updates.
	 */
	protected void destroyView() {
		// PlayPause按钮
		if (mPlayPauseImage != null) {
			mPlayPauseImage.setImageDrawable(null);
			mPlayPauseImage = null;
		}

		mTotalText = null;
		mTitleText = null;
		mContentText = null;
		mSeekbar = null;
		mTextString = null;

		TTSManager.destroy();
	}

	/**
	 * Three cases: stopped restarts from the first character, playing pauses, paused resumes; any
	 * other engine state leaves everything as is.
	 */
	private void onPlayPause() {
		Log.d(TAG, "onPlayPause...");
		if (mTtsManager != null) {
			if (mTtsManager.isTtsStopped()) { // tts服务未启动，表示播放结束，重头播放
				if (!TextUtils.isEmpty(mTextString)) {
					// 每次开始播放，都重头播放，滚动回到开始位置
					mScroller.post(new Runnable() {
						@Override
						public void run() {
							mScroller.smoothScrollTo(mScroller.getScrollX(), 0);
						}
					});

					mTtsStartPosition = 0;
					// Offsets, label and seek bar are reset before startTts so the following
					// progress percentages are taken over the whole text.
					mTtsTextLength = mTextString.length();
					setTextProgress(0);
					initSeekbar();
					mTtsManager.startTts(mTextString);
					setPlayPauseImage(0);
					UserBehaviorStatUtils.sendTtsPlay();
				}
			} else { // tts服务已开始
				if (mTtsManager.isTtsPlaying()) { // 播放中
					Log.d(TAG, "onPlayPause: pause!!!");
					mTtsManager.pauseTts();
					setPlayPauseImage(1);
					UserBehaviorStatUtils.sendTtsPause();
				} else if (mTtsManager.isTtsPaused()) { // 暂停中
					Log.d(TAG, "onPlayPause: resume!!!");
					mTtsManager.resumeTts();
					setPlayPauseImage(0);
					UserBehaviorStatUtils.sendTtsPlay();
				}
			}
		}
	}

	/**
	 * 切换PlayPause按钮
	 * @param level 0：播放，1：暂停
	 */
	private void setPlayPauseImage(int level) {
		// With the image gone the call is ignored and mPlayPauseImageLevel keeps its old value.
		if (mPlayPauseImage != null) {
			mPlayPauseImage.setImageLevel(level);
			mPlayPauseImageLevel = level;
		}
	}

	/**
	 * 获取新闻id
	 */
	private void getArId() {
		Intent intent = getIntent();
		if (intent != null) {
			mArId = intent.getIntExtra("arId", 0);
		}
	}

	/**
	 * 获取新闻文本
	 */
	private void getTextString() {
		// An empty URL sends no request, leaving the view empty and speech unstarted; otherwise
		// the reply comes back to mHandler as MESSAGE_GET_TTS_TEXT.
		String getTxtUrl = VogueInterfaceManager.getArAudioContent(mArId);
		if (!TextUtils.isEmpty(getTxtUrl)) {
			// 请求新闻文本内容
			VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(getTxtUrl, JsonGetArAudioContent.class,
					Globals.gToken, mHandler, MESSAGE_GET_TTS_TEXT);
		}
	}

	/**
	 * 新闻文本获取完成
	 */
	private void onTextStringResult(Object results) {
		// A null result or a failed cast leaves mTextString as it was, yet setTextContentView
		// still runs so the labels and seek bar are reset.
		if (results != null) {
			Log.d(TAG, "onTextStringResult: result=" + results);
			try {
				// 从返回的内容中取得新闻内容文本
				JsonDatasArAudioContent jsonDatasArAudioContent = null;
				JsonGetArAudioContent content = (JsonGetArAudioContent) results;
				jsonDatasArAudioContent = content.getDatas();

				if (jsonDatasArAudioContent != null) {
					mTextString = jsonDatasArAudioContent.getAudio();
				}
			} catch (Exception e) {
				Log.e(TAG, "onTextStringResult error: " + e);
			}
		}

		setTextContentView();
	}

	/**
	 * Resets offsets and the line map, then either shows the text with a "100%" total and speaks
	 * it from the start, or clears the total label; the seek bar max ends at the text length, 0
	 * when there is no text.
	 */
	private void setTextContentView() {
		mTtsStartPosition = 0;
		mTtsTextLength = 0;
		mTextPositionOfEachLines = null;

		if (mContentText != null && !TextUtils.isEmpty(mTextString)) {
			mTtsTextLength = mTextString.length();
			Log.d(TAG, "setTextContentView: length=" + mTtsTextLength + ", mTextString=" + mTextString);
			mContentText.setText(mTextString);
			if (mTotalText != null) {
				mTotalText.setText("100%");
			}

			if (mTtsManager != null) {
				mTtsManager.startTts(mTextString);
			}
		} else {
			if (mTotalText != null) {
				mTotalText.setText("");
			}
		}

		initSeekbar();
	}

    /**
     * Max is the text length in characters, so seek progress maps straight to character offsets.
     */
    private void initSeekbar() {
        if (mSeekbar != null) {
            mSeekbar.setMax(mTtsTextLength);
            mSeekbar.setProgress(0);
        }
    }

	private void initTtsServer() {
		// The listener is installed once per activity on the instance returned by
		// TTSManager.getInstance().
		if (mTtsManager == null) {
			Log.d(TAG, "initTtsServer...");
			mTtsManager = TTSManager.getInstance();
			mTtsManager.setOnTTSListener(new TTSManager.OnTTSListener() {
				@Override
				public void onTtsStart() {
					// Callbacks only post messages; all view work happens in mHandler.
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_TTS_START);
					}

					// The first start reports status 1 and an error before any start reports 0;
					// whichever comes first is the only report sent.
					sendTtsStartStat(1);
				}

				@Override
				public void onProgress(int percent, int beginPos, int endPos) {
					Log.d(TAG, "onProgress: precent=" + percent + ", beginPos=" + beginPos + ", endPos=" + endPos);
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS, percent, beginPos);
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onComplete() {
					Log.d(TAG, "onComplete...");
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_TTS_COMPLETE);
					}
				}

				@Override
				public void onError(int errorType, int code) {
					Log.d(TAG, "onError: what=" + errorType + ", code=" + code);

					sendTtsStartStat(0);
				}
			});
			mTtsManager.init(this);
		}
	}

	/**
	 * TTS进度回调
	 */
	private void onTtsProgress(int percent, int beginPos) {
		if (!TextUtils.isEmpty(mTextString)) {
			// Worked case: length 201, start 0, percent 50 gives ceil(200 * 50 / 100) = 100, so
			// ttsCount is 100, the seek bar shows 101 and the label ceil(10000 / 201) = 50%. The
			// begin position is only logged.
			int count = (int) Math.ceil((mTtsTextLength - mTtsStartPosition - 1) * percent / 100.0f);
			int ttsCount = mTtsStartPosition + count;

			Log.d(TAG, "onTtsProgress: mTtsStartPosition=" + mTtsStartPosition + ", mTtsTextLength=" + mTtsTextLength
					+ ", beginPos=" + beginPos + ", percent=" + percent + ", count=" + count + ", ttsCount=" + ttsCount);

            if (mSeekbar != null) {
                mSeekbar.setProgress(ttsCount + 1);
            }

			setTextProgress(ttsCount);
			setTextColor(ttsCount);
			scrollIfNeed(ttsCount);
		}
	}

	/**
	 * 播放完成
	 */
	private void onTtsComplete() {
		mScrollY = 0;

		if (mSeekbar != null) {
			// Forces a full seek bar and "100%", since rounding in onTtsProgress may stop short of
			// the end.
			mSeekbar.setProgress(mTtsTextLength);
		}

		if (mProgressText != null) {
			mProgressText.setText("100%");
		}

		/**
		 * 强制滚动到底部
		 */
		scrollToBottom();
	}

	/**
	 * 滚动到文字底部（完整显示）
	 */
	private void scrollToBottom() {
		// Aligns the text's bottom with the scroller's padded frame: text 3000 px tall in a 1000
		// px frame scrolls to 2000; text that fits does not scroll.
		int height = mContentText.getHeight();
		int frameHeight = mScroller.getHeight() - mScroller.getPaddingBottom() - mScroller.getPaddingTop();
		Log.e(TAG, "scrollToBottom: height=" + height + ", frameHeight=" + frameHeight);
		if (height > frameHeight) {
			final int scrollY = height - frameHeight;
			mScroller.post(new Runnable() {
				@Override
				public void run() {
					mScroller.smoothScrollTo(0, scrollY);
				}
			});
		}
	}

	/**
	 * 如果当前朗读行不在可显示区域内，滚动文本
	 */
	private void scrollIfNeed(int progress) {
		// Nothing scrolls until updateTextParams has built the line map.
		if (mContentText == null
				|| mTextPositionOfEachLines == null) {
			return;
		}

		mContentText.getLineCount();
		int scrollY = mScroller.getScrollY();
		int lineIndex = 0;

		lineIndex = getCurrentLine(progress);
		Log.d(TAG, "scrollIfNeed: scrollY=" + scrollY + ", currentLine=" + lineIndex
				+ ", mTopLine=" + mTopLine + ", mMaxLinesDisplay=" + mMaxLinesDisplay);

		if (lineIndex >= (mTopLine + mMaxLinesDisplay)) { // 需要向上滚动
			mTopLine = lineIndex - mMaxLinesDisplay + 1;
			final int scroll = mTopLine * mSingleLineHeight;
			Log.d(TAG, "scrollIfNeed, up: scroll=" + scroll);
			// The post is skipped when the view already sits at the target offset.
			if (scroll != scrollY) {
				mScrollY = scroll;
				mScroller.post(new Runnable() {
					@Override
					public void run() {
						mScroller.smoothScrollTo(mScroller.getScrollX(), scroll);
					}
				});
			}
		} else if (lineIndex < mTopLine) { // 需要向下滚动
			mTopLine = lineIndex;
			final int scroll = mTopLine * mSingleLineHeight;
			Log.d(TAG, "scrollIfNeed, down: scroll=" + scroll);
			if (scroll != scrollY) {
				mScrollY = scroll;
				mScroller.post(new Runnable() {
					@Override
					public void run() {
						mScroller.smoothScrollTo(mScroller.getScrollX(), scroll);
					}
				});
			}
		} else { // 不需要滚动
			// Pulls the view back to the last target if it was moved, for example by the user
			// dragging.
			if (mScrollY != scrollY) { // 当前位置，和滚动位置不一致，强制滚动到正确的滚动位置
				mScroller.post(new Runnable() {
					@Override
					public void run() {
						mScroller.smoothScrollTo(mScroller.getScrollX(), mScrollY);
					}
				});
			}
		}
	}

	/**
	 * 设置进度百分比
	 */
	private void setTextProgress(int progress) {
		// The percent rounds up: 1 character of 300 gives ceil(0.33) = 1%, and a zero length keeps
		// 0%.
		int percent = 0;
		if (mTtsTextLength > 0)
			percent = (int)Math.ceil(progress * 100 / (mTtsTextLength * 1.0f));
		Log.d(TAG, "setTextProgress: progress=" + progress + ", percent=" + percent);
		if (mProgressText != null) {
			mProgressText.setText(percent + "%");
		}
	}

	/**
	 * 设置文字颜色
	 */
	private void setTextColor(int index) {
		if (mContentText != null) {
			// Index 0 shows plain white text, an index at or past the last character turns the
			// whole text blue, and anything between colours the range from 0 up to but not
			// including the index.
			if (index == 0) {
				mContentText.setTextColor(Color.WHITE);
				mContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
			} else if (index >= mTtsTextLength - 1) {
				mContentText.setTextColor(getResources().getColor(R.color.colorTtsBlue));
			} else {
				mContentText.setTextColor(Color.WHITE);

				// Built afresh from the full text on every update, replacing the displayed text.
				SpannableString spannable = new SpannableString(mTextString);
				spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTtsBlue)),
						0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				mContentText.setText(spannable);
			}
		}
	}

	/**
	 * TTS开始后，计算文本行高、可显示行数及每行结束位置
	 */
	private void updateTextParams() {
		// Built once per text, because a non-null map blocks recomputing until setTextContentView
		// clears it.
		if (mTextPositionOfEachLines == null) {
			mTextPositionOfEachLines = new SparseIntArray();

			if (mContentText != null && mScroller != null) {
				int height = mContentText.getHeight() - mContentText.getPaddingTop() - mContentText.getPaddingBottom();
				int frameHeight = mScroller.getHeight() - mScroller.getPaddingTop() - mScroller.getPaddingBottom();
				int lines = mContentText.getLineCount();
				Layout layout = mContentText.getLayout();

				if (lines > 0) {
					// 每行标准高度
					mSingleLineHeight = (int) Math.ceil(height / (lines * 1.0f));

					/**
					 * 可显示区域行数
					 */
					if (mSingleLineHeight > 0) {
						mMaxLinesDisplay = (int) Math.floor(frameHeight / (mSingleLineHeight * 1.0f));
					}

					Log.d(TAG, "updateTextParams: lines=" + lines + ", textHeight=" + height
							+ ", scrollHeight=" + frameHeight + ", mSingleLineHeight=" + mSingleLineHeight
							+ ", mMaxLinesDisplay=" + mMaxLinesDisplay);
				}

				int position = 0;
				for (int i = 0; i < lines; i++) {
					// getLineEnd gives the offset just past the line's last character, stored
					// under the line index.
					position = layout.getLineEnd(i);
					mTextPositionOfEachLines.put(i, position);
				}
			}
		}
	}

	/**
	 * 获取当前行
	 */
	private int getCurrentLine(int position) {
		int line = 0;

		if (mTextPositionOfEachLines != null) {
			int size = mTextPositionOfEachLines.size();
			for (int i = 0; i < size; i++) {
				if (position <= mTextPositionOfEachLines.get(i)) {
					return i;
				}
			}
		}

		return line;
	}

	private void sendTtsStartStat(int status) {
		if (!mIsTtsStart) { // 只发送一次
			UserBehaviorStatUtils.sendTtsStatus(status);
			mIsTtsStart = true;
		}
	}

	/**
	 * 主线程消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Completion also sets image level 1, the same level onPlayPause uses after pausing.
			super.handleMessage(msg);

			if (msg.what == MSG_UPDATE_PROGRESS) {
				onTtsProgress(msg.arg1, msg.arg2);
			} else if (msg.what == MSG_TTS_COMPLETE) {
				onTtsComplete();
				setPlayPauseImage(1);
			} else if (msg.what == MSG_TTS_START) {
				updateTextParams();
			} else if (msg.what == MESSAGE_GET_TTS_TEXT) {
				onTextStringResult(msg.obj);
			}
		}
	};
}
