/*
 * Shows a timed advertisement in the lower-left corner over video playback: a single image, a
 * frame animation, or an embedded web page opened from the ad. A shared PlayerTimerManager drives
 * a repeating cycle. setConfigure or startCornerAdv sets the listener and arms an interval timer.
 * When that timer fires, the Handler either shows the ad stored by startCornerAdv or requests an
 * ad list, and the reply comes back as MESSAGE_CORNER_INFO. Showing an ad arms a display timer,
 * and its expiry hides the view, reports completion and rearms the interval timer. Timer and
 * network results are all handled on mCornerHandler, and onDestroy releases the views, timers and
 * handler.
 */
package com.syrerio.vgtv.fin.tv.adv.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adv.ADTools;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvRecorder;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvStat;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvUrls;
import com.syrerio.vgtv.fin.common.adv.bean.AdConfigure;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfo;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfoList;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.common.media.PlayerTimerManager;

import java.util.ArrayList;
import java.util.List;

public class CornerAdvLayoutTv extends RelativeLayout {
	private static final String TAG = "CornerAdvLayoutTv";
	
	private static final boolean SIMULATE_CORNER_ADV = false;
	/**
	 * Sizes are design values times Globals.gScreenScale, truncated by the int cast; with a scale
	 * of 1.5, 113.4 becomes 170 (170.1 truncated).
	 */
	private static final int CORNER_ADV_LEFT_MARGIN = (int)(22 * Globals.gScreenScale);
	private static final int CORNER_ADV_BOTTOM_MARGIN = (int)(32 * Globals.gScreenScale);

	private static final int CORNER_IMAGE_CONTAINER_WIDTH = (int)(216.0 * Globals.gScreenScale);
	private static final int CORNER_IMAGE_CONTAINER_HEIGHT = (int)(113.4 * Globals.gScreenScale);

	private static final int CORNER_IMAGE_WIDTH = (int)(216.0 * Globals.gScreenScale);
	private static final int CORNER_IMAGE_HEIGHT = (int)(113.4 * Globals.gScreenScale);

	private static final int CORNER_TDC_WIDTH_HEIGHT = (int)(51.84 * Globals.gScreenScale);
	private static final int CORNER_TDC_LEFT_MARGIN = (int)(6.48 * Globals.gScreenScale);
	private static final int CORNER_TDC_TOP_MARGIN = (int)(32.400000000000006 * Globals.gScreenScale);

	private static final int WEBVIEW_WIDTH = (int)(453.06 * Globals.gScreenScale);
	private static final int WEBVIEW_HEIGHT = (int)(303.48 * Globals.gScreenScale);
	
	/**
	 * Fullscreen counterparts of the sizes above, chosen by updateLayout when its flag is true.
	 */
	private static final int WEBVIEW_WIDTH_FULLSCREEN = (int)(839 * Globals.gScreenScale);
	private static final int WEBVIEW_HEIGHT_FULLSCREEN = (int)(562 * Globals.gScreenScale);
	private static final int CORNER_IMAGE_CONTAINER_FULLSCREEN_WIDTH = (int)(400 * Globals.gScreenScale);
	private static final int CORNER_IMAGE_CONTAINER_FULLSCREEN_HEIGHT = (int)(210 * Globals.gScreenScale);
	private static final int CORNER_ADV_FULLSCREEN_LEFT_MARGIN = (int)(84 * Globals.gScreenScale);
	private static final int CORNER_ADV_FULLSCREEN_BOTTOM_MARGIN = (int)(262 * Globals.gScreenScale);
	private static final int CORNER_IMAGE_FULLSCREEN_WIDTH = (int)(400 * Globals.gScreenScale);
	private static final int CORNER_IMAGE_FULLSCREEN_HEIGHT = (int)(210 * Globals.gScreenScale);
	private static final int CORNER_TDC_FULLSCREEN_WIDTH_HEIGHT = (int)(96 * Globals.gScreenScale);
	private static final int CORNER_TDC_FULLSCREEN_LEFT_MARGIN = (int)(12 * Globals.gScreenScale);
	private static final int CORNER_TDC_FULLSCREEN_TOP_MARGIN = (int)(60 * Globals.gScreenScale);
	
	/**
	 * Message codes handled by mCornerHandler; onDestroy removes all four from the queue.
	 */
	private static final int MESSAGE_DISPLAY_TIMER = 0;
	private static final int MESSAGE_INTERVAL_TIMER = 1;
	private static final int MESSAGE_CORNER_INFO = 2;
	private static final int MESSAGE_SHOW_ANIMATION = 3;
	
	private ImageView mCornerImage = null;
	private ImageView mTdcImage = null;
	private RelativeLayout mContainer = null;
	private RelativeLayout mImageContainer = null;
	private WebView mWebView = null;
	private OnCornerAdvListener mOnCornerAdvListener = null;
	PlayerTimerManager mPlayerTimerManager = null;
	private AdInfo mImageInfo = null;
	private List<String> mImgLst = null;
	/**
	 * Built by showAnimation from mAnimationDrawableList and set as the corner image's background,
	 * not its source.
	 */
	private AnimationDrawable mAnimationDrawable = null;
	/**
	 * Frames keyed by their index in mImgLst, so frame order follows the list even when loads
	 * finish out of order.
	 */
	private SparseArray<Drawable> mAnimationDrawableList = null;
	private int mVideoIdx = 0;
	private long mVideoId = 0;
	/**
	 * Sent with the next ad request and used by the click handler; showAdv overwrites it only with
	 * positive ids.
	 */
	private int mLastId = 0;
	/**
	 * Interval and display times are in seconds and are multiplied by 1000 before reaching the
	 * timer manager.
	 */
	private int mCornerIntervalTime = 0;
	private int mCornerDisplayTime = 0;
	private int mAdPlayTimes = 0;
	private int mConfigTime = 0;
	private int mAnimationFrame = 0;
	/**
	 * Frames still loading; the load callback that brings it to zero posts MESSAGE_SHOW_ANIMATION.
	 */
	private int mAnimationDrawableCount = 0;
	/**
	 * Starts true, so initLayoutView first applies the fullscreen sizes.
	 */
	private boolean mIsFullScreen = true;
	/**
	 * Set by forceStop while hidden; the next interval, ad-info or animation message clears it and
	 * is dropped, and since that step rearms no timer, the cycle halts.
	 */
	private boolean mForceStop = false;
	private AdInfo mFirstAdInfo = null;
	/**
	 * Created without an explicit looper, so messages run on the looper of the thread that builds
	 * the view.
	 */
	private Handler mCornerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MESSAGE_DISPLAY_TIMER:
				onDisplayTimerOut();
				break;
			case MESSAGE_INTERVAL_TIMER:
				// A first ad stored by startCornerAdv is shown without a request; once shown it is
				// cleared, so later intervals fetch from the network.
				Log.d(TAG, "mForceStop=" + mForceStop);
				if (mForceStop) {
					mForceStop = false;
					break;
				}
				Log.d(TAG, "mFirstAdInfo=" + mFirstAdInfo);
				if (mFirstAdInfo != null) {
					showFirstAdv();
				} else {
					getAdvInfoAndShow();
				}
				break;
			case MESSAGE_CORNER_INFO:
				if (mForceStop) {
					mForceStop = false;
					break;
				}
				// arg1 of 1 means obj holds an AdInfoList, as sendTestCornerInfo builds it; any
				// other value rearms the interval timer so the cycle continues.
				if (msg.arg1 == 1) {
					onAdvInfo(msg.obj);
				} else {
					if (mPlayerTimerManager != null) {
						mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
					}
				}
				break;
			case MESSAGE_SHOW_ANIMATION:
				if (mForceStop) {
					mForceStop = false;
					break;
				}
				showAnimation();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Timer callbacks only post messages, so the real work runs in handleMessage on the handler's
	 * looper.
	 */
	private PlayerTimerManager.OnCornerAdvTimerListener mOnCornerAdvTimerListener = new PlayerTimerManager.OnCornerAdvTimerListener() {

		@Override
		public void onIntervalTimer() {
			mCornerHandler.sendEmptyMessage(MESSAGE_INTERVAL_TIMER);
		}

		@Override
		public void onDisplayTimer() {
			mCornerHandler.sendEmptyMessage(MESSAGE_DISPLAY_TIMER);
		}
	};
	/**
	 * A click records a stat with the time since showAdv stamped the start; shown at 1000 ms and
	 * clicked at 6000 ms gives 5000. The action URL is opened only if it is non-empty.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.corner_adv_image_id) {
				if (mImageInfo != null) {
					String actionUrl = mImageInfo.getActionUrl();
					long startTime = mImageInfo.getStatStartTime();
					long playTime = System.currentTimeMillis() - startTime;
					SyrerioAdvStat.AdvEventStat(8, mImageInfo.getAdId(), playTime, actionUrl, mImageInfo.getStatFlag());
					
					if (!TextUtils.isEmpty(actionUrl)) {
						ADTools.goToSyreRio(mLastId, actionUrl, getContext());
					}
				}
			}
		}
	};
	
	public CornerAdvLayoutTv(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initLayoutView();
	}
	
	public CornerAdvLayoutTv(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initLayoutView();
	}

	public CornerAdvLayoutTv(Context context) {
		super(context);
		
		initLayoutView();
	}
	
	/**
	 * Stops the timer and clears the queue before releasing views; nulling the handler also stops
	 * the frame-load callback from posting.
	 */
	public void onDestroy() {
		if (mPlayerTimerManager != null) {
			mPlayerTimerManager.stopCornerAdvTimer();
		}
		if (mCornerHandler != null) {
			mCornerHandler.removeMessages(MESSAGE_DISPLAY_TIMER);
			mCornerHandler.removeMessages(MESSAGE_INTERVAL_TIMER);
			mCornerHandler.removeMessages(MESSAGE_CORNER_INFO);
			mCornerHandler.removeMessages(MESSAGE_SHOW_ANIMATION);
			mCornerHandler = null;
		}
		removeAllViews();
		if (mCornerImage != null) {
			mCornerImage.setImageDrawable(null);
			mCornerImage.setBackground(null);
			mCornerImage = null;
		}
		if (mTdcImage != null) {
			mTdcImage.setImageDrawable(null);
			mTdcImage = null;
		}
		if (mContainer != null) {
			mContainer.removeAllViews();
			mContainer = null;
		}
		if (mImageContainer != null) {
			mImageContainer.removeAllViews();
			mImageContainer = null;
		}
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		mOnCornerAdvListener = null;
		mPlayerTimerManager = null;
		mImageInfo = null;
		if (mImgLst != null) {
			mImgLst.clear();
			mImgLst = null;
		}
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
			mAnimationDrawable = null;
		}
		if (mAnimationDrawableList != null) {
			mAnimationDrawableList.clear();
			mAnimationDrawableList = null;
		}
	}
	
	/**
	 * A visible ad is only hidden here and its display timer keeps running; a hidden view sets
	 * mForceStop so the next handled step is dropped.
	 */
	public void forceStop() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		} else {
			mForceStop = true;
		}
	}
	
	/**
	 * updateLayout already stores the flag; the second assignment keeps the same value.
	 */
	public void setFullScreen(boolean fullScreen) {
		Log.d(TAG, "setFullScreen: fullScreen=" + fullScreen);
		updateLayout(fullScreen);
		mIsFullScreen = fullScreen;
	}
	
	/**
	 * Writes windowed or fullscreen sizes into the children's existing layout params, which come
	 * from the inflated layout; at scale 1, fullscreen gives a 400x210 container 84 from the left
	 * and 262 from the bottom.
	 */
	public void updateLayout(boolean fullscreen) {
		Log.d(TAG, "updateLayout: fullscreen=" + fullscreen);
		RelativeLayout.LayoutParams imageContainerParam = null;
		RelativeLayout.LayoutParams cornerImageParam = null;
		RelativeLayout.LayoutParams tdcImageParam = null;
		RelativeLayout.LayoutParams webViewParam = null;
		int containerWidth = CORNER_IMAGE_CONTAINER_WIDTH;
		int containerHeight = CORNER_IMAGE_CONTAINER_HEIGHT;
		int containerLeftMargin = CORNER_ADV_LEFT_MARGIN;
		int containerBottomMargin = CORNER_ADV_BOTTOM_MARGIN;
		int cornerImageWidth = CORNER_IMAGE_WIDTH;
		int cornerImageHeight = CORNER_IMAGE_HEIGHT;
		int tdcWidthHeight = CORNER_TDC_WIDTH_HEIGHT;
		int tdcLeftMargin = CORNER_TDC_LEFT_MARGIN;
		int tdcTopMargin = CORNER_TDC_TOP_MARGIN;
		int webViewWidth = WEBVIEW_WIDTH;
		int webViewHeight = WEBVIEW_HEIGHT;

		if (fullscreen) {
			containerWidth = CORNER_IMAGE_CONTAINER_FULLSCREEN_WIDTH;
			containerHeight = CORNER_IMAGE_CONTAINER_FULLSCREEN_HEIGHT;
			containerLeftMargin = CORNER_ADV_FULLSCREEN_LEFT_MARGIN;
			containerBottomMargin = CORNER_ADV_FULLSCREEN_BOTTOM_MARGIN;
			cornerImageWidth = CORNER_IMAGE_FULLSCREEN_WIDTH;
			cornerImageHeight = CORNER_IMAGE_FULLSCREEN_HEIGHT;
			tdcWidthHeight = CORNER_TDC_FULLSCREEN_WIDTH_HEIGHT;
			tdcLeftMargin = CORNER_TDC_FULLSCREEN_LEFT_MARGIN;
			tdcTopMargin = CORNER_TDC_FULLSCREEN_TOP_MARGIN;
			webViewWidth = WEBVIEW_WIDTH_FULLSCREEN;
			webViewHeight = WEBVIEW_HEIGHT_FULLSCREEN;
		}
		imageContainerParam = (RelativeLayout.LayoutParams)mImageContainer.getLayoutParams();
		imageContainerParam.width = containerWidth;
		imageContainerParam.height = containerHeight;
		imageContainerParam.leftMargin = containerLeftMargin;
		imageContainerParam.bottomMargin = containerBottomMargin;
		mImageContainer.setLayoutParams(imageContainerParam);
		
		cornerImageParam = (RelativeLayout.LayoutParams)mCornerImage.getLayoutParams();
		cornerImageParam.width = cornerImageWidth;
		cornerImageParam.height = cornerImageHeight;
		mCornerImage.setLayoutParams(cornerImageParam);
		
		tdcImageParam = (RelativeLayout.LayoutParams)mTdcImage.getLayoutParams();
		tdcImageParam.width = tdcWidthHeight;
		tdcImageParam.height = tdcWidthHeight;
		tdcImageParam.leftMargin = tdcLeftMargin;
		tdcImageParam.topMargin = tdcTopMargin;
		mTdcImage.setLayoutParams(tdcImageParam);
		
		webViewParam = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
		webViewParam.width = webViewWidth;
		webViewParam.height = webViewHeight;
		mWebView.setLayoutParams(webViewParam);
		mIsFullScreen = fullscreen;
	}
	
	public void setOnCornerAdvListener(OnCornerAdvListener listener) {
		mOnCornerAdvListener = listener;
	}
	
	/**
	 * Video id and index go into the ad request URL and the display and completion stats.
	 */
	public void setVideoInfo(long videoId, int idx) {
		mVideoId = videoId;
		mVideoIdx = idx;
	}
	
	/**
	 * Acts only when adId matches the shown ad and the URL is non-empty; it swaps the image for
	 * the web page and pauses the display countdown while the page is up.
	 */
	public void showWebView(int adId, String url, boolean buttonClicked) {
		if (mImageInfo != null) {
			if (mImageInfo.getAdId() == adId && !TextUtils.isEmpty(url)) {
				Log.d(TAG, "showWebView: adId=" + adId + ", myAdId=" + mImageInfo.getAdId() + ", url=" + url);
				if (mWebView != null) {
					mWebView.setVisibility(View.VISIBLE);
				}
				if (mWebView != null) {
					Log.d(TAG, "showWebView: mWebView");
					mWebView.loadUrl(url);
				}
				if (mCornerImage != null) {
					mCornerImage.setVisibility(View.GONE);
					mPlayerTimerManager.pauseCornerAdvDisplayAdvTimer();
				}
			}
		}
	}
	
	/**
	 * False when the web view is gone or already released by onDestroy.
	 */
	public boolean isWebViewVisible() {
		boolean visible = false;
		if (mWebView != null) {
			if (mWebView.getVisibility() == View.VISIBLE) {
				visible = true;
			}
		}
		return visible;
	}
	
	/**
	 * Reverses showWebView: the image returns and the paused display countdown resumes.
	 */
	public void hideWebView() {
		if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
			mWebView.setVisibility(View.GONE);
		}
		if (mCornerImage != null) {
			mCornerImage.setVisibility(View.VISIBLE);
			mPlayerTimerManager.continueCornerAdvDisplayTimer();
		}
	}
	
	/**
	 * False when no ad has been shown yet.
	 */
	public boolean isCurrentAdId(int adId) {
		boolean current = false;
		if (mImageInfo != null) {
			Log.d(TAG, "isCurrentAdId: adId=" + adId + ", mAdId=" + mImageInfo.getAdId()); 
			if (mImageInfo.getAdId() == adId) {
				current = true;
			}
		}
		
		return current;
	}
	
	/**
	 * If disableCornerAdv(true) paused the display timer, the ad and its animation are shown again
	 * and the countdown resumes; otherwise the interval wait starts over.
	 */
	public void enableCornerAdv() {
		if (mPlayerTimerManager != null) {
			if (mPlayerTimerManager.isCornerAdvDisplayTimerPaused()) {
				mPlayerTimerManager.continueCornerAdvDisplayTimer();
				setVisibility(View.VISIBLE);
				if (mAnimationDrawable != null) {
					mAnimationDrawable.start();
				}
			} else {
				mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
			}
		}
	}
	
	/**
	 * Visibility is read before completeCornerAdv hides the view, so the pause branch can still
	 * tell the ad was on screen; completion is reported in both branches.
	 */
	public void disableCornerAdv(boolean onlyPause) {
		int visibility = getVisibility();
		if (visibility == View.VISIBLE) {
			completeCornerAdv();
		}
		
		// Only a visible ad with onlyPause set keeps a paused timer for enableCornerAdv; every
		// other case stops the corner timer entirely.
		if (onlyPause && visibility == View.VISIBLE) {
			if (mPlayerTimerManager != null) {
				mPlayerTimerManager.pauseCornerAdvDisplayAdvTimer();
			}
		} else {
			if (mPlayerTimerManager != null) {
				mPlayerTimerManager.stopCornerAdvTimer();
			}
		}
	}
	
	/**
	 * Only the ad id comes from the configuration; the first interval is fixed at 15 seconds,
	 * 15000 ms, and no first ad is stored, so that interval triggers a fetch.
	 */
	public void setConfigure(Object object, long videoId, int idx) {
		AdConfigure configure = (AdConfigure) object;
		if (configure != null) {
			mForceStop = false;
			mVideoId = videoId;
			mVideoIdx = idx;
			mConfigTime = 15;
			mCornerIntervalTime = mConfigTime;
			mLastId = configure.getAdId();
			Log.d(TAG, "onConerConfig: interval=" + mConfigTime + ", id=" + mLastId);
			
			mPlayerTimerManager = PlayerTimerManager.getInstance();
			mPlayerTimerManager.setOnCornerAdvTimerListener(mOnCornerAdvTimerListener);
			mPlayerTimerManager.setCornerAdvIntervalTimer(mConfigTime * 1000);
		}
	}
	
	/**
	 * Stores the list's first ad to show when the first interval fires; its start time sets the
	 * delay, 10 giving 10000 ms. A null or empty list arms no timer.
	 */
	public void startCornerAdv(Object object, long videoId, int idx) {
		AdInfoList infoList = (AdInfoList) object;
		if (infoList != null) {
			List<AdInfo> infoLst = infoList.getAdList();
			if (infoLst != null && infoLst.size() > 0) {
				mFirstAdInfo = infoLst.get(0);
				if (mFirstAdInfo != null) {
					mForceStop = false;
					mVideoId = videoId;
					mVideoIdx = idx;
					mConfigTime = mFirstAdInfo.getStartTime();
					mCornerIntervalTime = mConfigTime;
					mLastId = mFirstAdInfo.getAdId();
					Log.d(TAG, "startCornerAdv: interval=" + mConfigTime + ", id=" + mLastId);
					mPlayerTimerManager = PlayerTimerManager.getInstance();
					mPlayerTimerManager.setOnCornerAdvTimerListener(mOnCornerAdvTimerListener);
					mPlayerTimerManager.setCornerAdvIntervalTimer(mConfigTime * 1000);
				}
			}
		}
	}
	
	/**
	 * Inflating with a null root discards the layout root's own params, so MATCH_PARENT is set
	 * here before adding.
	 */
	private void initLayoutView() {
		mContainer = (RelativeLayout)View.inflate(getContext(), R.layout.layout_vogue_corner_adv_tv, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.setLayoutParams(params);
		addView(mContainer, params);
		mImageContainer = (RelativeLayout)mContainer.findViewById(R.id.corner_image_container_id);
		mCornerImage = (ImageView)mContainer.findViewById(R.id.corner_adv_image_id);
		mCornerImage.setOnClickListener(mOnClickListener);
		mTdcImage = (ImageView)mContainer.findViewById(R.id.corner_adv_tdc_id);
		mWebView = (WebView)mContainer.findViewById(R.id.corner_adv_webview_id);
		// JavaScript is on and caching is off and cleared, so each page load fetches fresh
		// content.
		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		// Must follow the findViewById calls, since updateLayout reads these children's params.
		updateLayout(mIsFullScreen);
	}
	
	/**
	 * Treats landscape orientation as fullscreen.
	 */
	private boolean isCurrentFullscreen() {
		return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Builds the request from the current video id, mLastId and the ids the recorder returns; the
	 * reply is posted to mCornerHandler as MESSAGE_CORNER_INFO.
	 */
	private void getAdvInfoAndShow() {
		String idStr = SyrerioAdvRecorder.getInstance(getContext()).getTimeUpAdvIds();
		String url = SyrerioAdvUrls.getCornerAdInfoUrl(mVideoId, mLastId, idStr);
		Log.d(TAG, "getAdvInfoAndShow: url=" + url);
		VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mCornerHandler, MESSAGE_CORNER_INFO);
	}
	
	/**
	 * Only the first ad in the list is shown; a null or empty list rearms the interval timer with
	 * the current interval.
	 */
	private void onAdvInfo(Object object) {
		AdInfoList infoList = (AdInfoList)object;
		if (infoList != null) {
			List<AdInfo> infoLst = infoList.getAdList();
			if (infoLst != null && infoLst.size() > 0) {
				showAdv(infoLst.get(0));
			} else if (mPlayerTimerManager != null) {
				mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
			}
		} else {
			if (mPlayerTimerManager != null) {
				mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
			}
		}
	}
	
	private void showFirstAdv() {
		if (mFirstAdInfo != null) {
			showAdv(mFirstAdInfo);
			mFirstAdInfo = null;
		}
	}
	
	/**
	 * Copies display time, interval and play count from the ad, stamps its start time and records
	 * a display stat. One image is loaded directly; several go through createAnimationDrawable; an
	 * empty list rearms the interval.
	 */
	private void showAdv(AdInfo info) {
		mImageInfo = info;
		if (mImageInfo != null) {
			Log.d(TAG, "showAdv=" + mImageInfo);
			int id = mImageInfo.getAdId();
			// Ids of zero or less keep the previous mLastId, though the listener still receives
			// the raw id.
			if (id > 0) {
				mLastId = id;
			}
			if (mOnCornerAdvListener != null) {
				mOnCornerAdvListener.onLastId(id);
			}
			mImgLst = mImageInfo.getImages();
			String flag = SyrerioAdvStat.getAdFlag(mLastId);
			mImageInfo.setStatFlag(flag);
			mCornerDisplayTime = mImageInfo.getShowTimeLength();
			mCornerIntervalTime = mImageInfo.getHideTimeInterval();
			mAdPlayTimes = mImageInfo.getPlayTimes();
			mImageInfo.setStatStartTime(System.currentTimeMillis());
			// The view tag carries the ad to reportAdvComplete, which reads it back with getTag.
			setTag(mImageInfo);
			SyrerioAdvStat.AdvDisplayStat(9, mLastId, mVideoId, mVideoIdx, 0L, mImageInfo.getStatFlag());
			Log.d(TAG, "showAdv: id=" + id + ", displayTime=" + mCornerDisplayTime + ", mCornerIntervalTime=" + mCornerIntervalTime);
			if (mImgLst != null && !mImgLst.isEmpty()) {
				if (mImgLst.size() == 1) {
					// A display time of zero or less skips the image and waits another interval
					// instead.
					if (mCornerDisplayTime > 0) {
						if (isCornerAdvDisplayAvailable()) {
							if (mCornerImage != null) {
								Log.d(TAG, "showAdv: image" + mImgLst.get(0));
								Glide.with(getContext()).load(mImgLst.get(0)).into(mCornerImage);
							}
							setVisibility(View.VISIBLE);
							if (mPlayerTimerManager != null) {
								mPlayerTimerManager.setCornerAdvDisplayedTimer(mCornerDisplayTime * 1000);
							}
						}
					} else {
						if (mPlayerTimerManager != null) {
							mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
						}
					}
				} else {
					createAnimationDrawable();
				}
			} else {
				if (mPlayerTimerManager != null) {
					mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
				}
			}
		}
	}
	
	/**
	 * Display time is over: hide and report, then wait the interval the last ad set before the
	 * next one.
	 */
	private void onDisplayTimerOut() {
		Log.d(TAG, "onDisplayTimerOut");
		completeCornerAdv();
		if (mPlayerTimerManager != null) {
			mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
		}
	}
	
	/**
	 * Shared by display-timer expiry and disableCornerAdv; the animation is stopped before hiding
	 * so it does not keep cycling frames off screen.
	 */
	private void completeCornerAdv() {
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
		}
		setVisibility(View.GONE);
		
		reportAdvComplete();
		if (mOnCornerAdvListener != null) {
			mOnCornerAdvListener.onCompletion();
		}
	}
	
	/**
	 * Requires playback and remaining time above the display time in ms; duration 600000, current
	 * 590000 and display 15 s leave 10000, not above 15000, so false.
	 */
	private boolean isCornerAdvDisplayAvailable() {
		boolean available = false;
		int current = mPlayerTimerManager.getCurrentTime();
		int duration = mPlayerTimerManager.getDuration();
		boolean isPlaying = mPlayerTimerManager.isMediaPlayerPlaying();
		//正在播放，且剩余播放时长大于显示时长，则可以显示
		Log.d(TAG, "isCornerAdvDisplayAvailable: current=" + current + ", duration=" + duration + ", isPlaying=" + isPlaying);
		if (isPlaying && (duration - current > mCornerDisplayTime * 1000)) {
			available = true;
		}
		return available;
	}
	
	/**
	 * Resets the pending count before starting loads, and each load callback decrements it; the
	 * last one to finish posts MESSAGE_SHOW_ANIMATION, so the animation is built only after every
	 * frame has arrived.
	 */
	private void createAnimationDrawable() {
		if (mImgLst != null && mImageInfo != null) {
			final int count = mImgLst.size();
			mAnimationDrawableCount = count;
			// Frame length is in seconds; 1 becomes 1000 ms per frame and 0.5 becomes 500.
			mAnimationFrame = (int)(mImageInfo.getFrameLength() * 1000);
			Log.d(TAG, "createAnimationDrawable: count=" + count + ", frame=" + mAnimationFrame);
			if (mAnimationDrawableList != null) {
				mAnimationDrawableList.clear();
				mAnimationDrawableList = null;
			}
			mAnimationDrawableList = new SparseArray<>(count);
			for (int i = 0; i < count; i++) {
				if (mImgLst != null && mImgLst.size() > i) {
					GlideUtils utils = new GlideUtils();
					utils.loadImageDrawable(getContext(), mImgLst.get(i), i, new GlideUtils.OnGlideLoadListener() {
						
						@Override
						public void onDrawableReady(int idx, Drawable drawable) {
							if (mAnimationDrawableList != null) {
								mAnimationDrawableList.put(idx, drawable);
							}
							--mAnimationDrawableCount;
							if (mAnimationDrawableCount == 0) {
								if (mCornerHandler != null) {
									mCornerHandler.sendEmptyMessage(MESSAGE_SHOW_ANIMATION);
								}
							}
						}
					});
				}
			}
		} else {
			if (mPlayerTimerManager != null) {
				mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
			}
		}
	}
	
	/**
	 * Runs once all frames have loaded; it rechecks display time and playback, since time has
	 * passed while loading.
	 */
	private void showAnimation() {
		if (mCornerDisplayTime > 0 && mAnimationDrawableList != null) {
			if (isCornerAdvDisplayAvailable()) {
				// Detaches the previous animation from the image before replacing it.
				if (mAnimationDrawable != null) {
					mCornerImage.setBackgroundDrawable(null);
					mAnimationDrawable = null;
				}
				mAnimationDrawable = new AnimationDrawable();
				final int count = mAnimationDrawableList.size();
				// Indexes 0 to size-1 of the sparse array; a missing index yields null and is
				// skipped, so gaps drop frames rather than failing.
				for (int i = 0; i < count; i++) {
					Drawable drawable = mAnimationDrawableList.get(i);
					if (drawable != null) {
						mAnimationDrawable.addFrame(drawable, mAnimationFrame);
					}
				}
				// The source image is cleared so the loaded image does not cover the background
				// animation.
				mCornerImage.setImageDrawable(null);
				mAnimationDrawable.setVisible(true, false);
				// One-shot plays the frames once and stops on the last; enableCornerAdv restarts
				// it after a pause.
				mAnimationDrawable.setOneShot(true);
				mCornerImage.setBackgroundDrawable(mAnimationDrawable);
				setVisibility(View.VISIBLE);
				Log.d(TAG, "showAnimation...");
				mAnimationDrawable.start();
				// The display countdown starts with the animation; at 5 frames of 1000 ms and a
				// 30-second display, the last frame stays for 25 s.
				if (mPlayerTimerManager != null) {
					mPlayerTimerManager.setCornerAdvDisplayedTimer(mCornerDisplayTime * 1000);
				}
			}
		} else {
			if (mPlayerTimerManager != null) {
				mPlayerTimerManager.setCornerAdvIntervalTimer(mCornerIntervalTime * 1000);
			}
		}
	}
	
	/**
	 * Reads the ad from the view tag set by showAdv and sends a completion stat with the ad id and
	 * current video.
	 */
	private void reportAdvComplete() {
		AdInfo info = (AdInfo) getTag();
		if (info != null) {
			long end = System.currentTimeMillis();
			long start = info.getStatStartTime();
			long length = end - start;
			SyrerioAdvStat.reportAdvComplete(9, info.getAdId(), mVideoId, mVideoIdx);
		}
	}
	
	/**
	 * Builds a five-image ad and posts it as a successful info message, driving the animation path
	 * without a request; 30 s display, 24 s interval, 1000 ms frames.
	 */
	private void sendTestCornerInfo() {
		AdInfoList infoList = new AdInfoList();
		List<AdInfo> infoLst = new ArrayList<AdInfo>();
		List<String> imgLst = new ArrayList<String>();
		AdInfo info = new AdInfo();
		infoList.setType(2);
		infoList.setNum(5);
		imgLst.add("http://res3.adcdn.example/kids/textlink/tv3.0_lghpyxl_1280x460.jpg");
		imgLst.add("http://res2.adcdn.example/kids/textlink/tv3.0_zmj_1280x460.jpg");
		imgLst.add("http://res1.adcdn.example/kids/textlink/tv3.0_djczj_1280x460.jpg");
		imgLst.add("http://res5.adcdn.example/kids/textlink/tv3.0_qkdmx_1280x460.jpg");
		imgLst.add("http://res3.adcdn.example/kids/textlink/tv3.0_hyrz_1280x460.jpg");
		info.setImages(imgLst);
		String url = "goto://pdk.adcdn.example/webView?fullScreen=false&webUrl=http://res.adcdn.example/webview/promo/sample/index.html";
		info.setActionUrl(url);
		info.setShowTimeLength(30);
		info.setAdId(9);
		info.setAdTimeLength(15);
		info.setHideTimeInterval(24);
		info.setFrameLength(1);
		info.setPlayTimes(6);
		infoLst.add(info);
		infoList.setAdList(infoLst);
		Message msg = mCornerHandler.obtainMessage(MESSAGE_CORNER_INFO, 1, 0, infoList);
		mCornerHandler.sendMessage(msg);
	}
	
	/**
	 * onLastId receives each shown ad's id, including non-positive ones; onCompletion fires each
	 * time completeCornerAdv hides an ad.
	 */
	public interface OnCornerAdvListener {
		public void onCompletion();
		public void onLastId(int id);
	}
}
