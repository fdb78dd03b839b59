/*
 * Shows one banner ad page inside a WebView that starts hidden. A load clears the available flag,
 * and the flag is set again only when a non-blank page finishes loading. show(true) either reloads
 * the stored URL or makes the view visible, and a page that finishes while show(true) is in effect
 * also reveals the view. Every link the page opens is kept out of the view and reported through a
 * statistics event. A page script can report its size through a JavaScript bridge; the height is
 * scaled to the screen width and passed to the listener.
 */
package com.syrerio.vgtv.fin.common.adv.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrerio.vgtv.fin.common.adv.ADTools;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvManager;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvStat;
import com.syrerio.vgtv.fin.common.app.Globals;

public class BannerAdvView extends WebView {
	private static final String		TAG = "BannerAdvView";

	private SyrerioAdvManager			mAdvManager = null;
	private OnBannerViewListener	mOnBannerViewListener = null;
	private boolean					mAutoAdjustHeight = false;
	/**
	 * False from each loadUrl(int, String) call until a non-blank page finishes loading.
	 */
	private boolean					mIsViewAvailable = false;
	/**
	 * Remembers the last show request, so a page that finishes after show(false) stays hidden.
	 */
	private boolean					mIsVisible = false;
	private int						mAdId = 0;
	/**
	 * Set when a page finishes; the link statistics measure elapsed time from this point.
	 */
	private long					mStartTime = 0;
	/**
	 * The last URL actually loaded, which updateView reuses when the page has not become
	 * available.
	 */
	private String					mUrl = null;
	/**
	 * The previous touch position; dispatchTouchEvent updates it after every event, so each move
	 * delta is measured from the previous event, not from the down event.
	 */
	private float					mLastX;
	private float					mLastY;
	
	private WebChromeClient			mWebChromeClient = new WebChromeClient() {
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			super.shouldOverrideUrlLoading(webView, url);
			
			Log.d(TAG, "shouldOverrideUrlLoading: url=" + url);
			
			if (!TextUtils.isEmpty(url)) {
				ADTools.goToSyreRio(mAdId, url, getContext());
				SyrerioAdvStat.AdvEventStat(7
						, mAdId, System.currentTimeMillis() - mStartTime, url
						, SyrerioAdvStat.getAdFlag(mAdId));
			}
			
			// Returning true keeps every link out of this view. Non-empty URLs go to
			// ADTools.goToSyreRio and are recorded as event 7 with the time since the page finished.
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
			
			Log.d(TAG, "onPageStarted: url=" + url);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			
			// Blank loads return early so that they don't mark the view available or restart the
			// timer.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("about:blank")) {
				return;
			}
			
			mStartTime = System.currentTimeMillis();
			
			if (webView != null) {
				Log.d(TAG, "onPageFinished: view=" + webView + ", url=" + url);
				
				mIsViewAvailable = true;
				
				if (mIsVisible) {
					setVisibility(View.VISIBLE);
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.M)
	@Override
		public void onReceivedError(WebView view, WebResourceRequest request
				, WebResourceError error) {
			super.onReceivedError(view, request, error);
			
			Log.w(TAG, "onReceivedError: errorCode=" + error);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			
			Log.w(TAG, "onReceivedError: errorCode=" + errorResponse);
		}
	};
	
	public BannerAdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}

	public BannerAdvView(Context context) {
		super(context);
		
		initView();
	}
	public BannerAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	public BannerAdvView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		initView();
	}

	public void setOnBannerViewListener(OnBannerViewListener listener) {
		mOnBannerViewListener = listener;
	}
	
	public void setAutoAdjustHeight(boolean autoAjust) { mAutoAdjustHeight = autoAjust; }
	
	/**
	 * If mUrl is still null, the reload call below only clears the flag and returns, and the view
	 * stays hidden.
	 */
	private void updateView() {
		if (!mIsViewAvailable) {
			loadUrl(mAdId, mUrl);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	public void show(boolean flag) {
		mIsVisible = flag;
		
		if (flag) {
			updateView();
		} else {
			setVisibility(View.GONE);
		}
	}
	
	public boolean isViewAvailable() {
		return mIsViewAvailable;
	}
	
	public void loadUrl(int adId, String url) {
		// Cleared before the global ad check, so while ads are off the view reports unavailable
		// and nothing loads.
		mIsViewAvailable = false;
		
		if (!Globals.gHasAdv) {
			return;
		}

		// mAdId and mUrl change only for a real URL. An empty or blank URL leaves the old values
		// but has already cleared availability.
		if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("about:blank")) {
			Log.d(TAG, "loadUrl: adId=" + adId + ", url=" + url);
			
			mAdId = adId;

			// This call goes to WebView's single-argument overload, not back into this method.
			loadUrl(url);
			
			mUrl = url;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Mostly horizontal moves stop the parent from intercepting the touch, and mostly vertical
		// ones hand it back. For example, dx=30 and dy=10 claim the gesture, while dx=5 and dy=20
		// release it. The event is always passed on to the superclass.
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				int dx = (int) (x - mLastX);
				int dy = (int) (y - mLastY);
				if (Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			
			case MotionEvent.ACTION_DOWN:
				// Claims the gesture at touch-down so the parent can't take it before the first
				// move has a direction.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		mLastX = x;
		mLastY = y;
		
		return super.dispatchTouchEvent(event);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		Log.d(TAG, "initView...");

		// Stays hidden until a page finishes loading and show(true) has been requested.
		setVisibility(View.GONE);

		WebSettings	webSettings = this.getSettings();
		
		// 支持内容重新排版
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		
		// 关闭缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Together with overview mode, lays the page out at its own width and zooms it out to fit
		// the view.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		setWebViewClient(mWebViewClient);
		setWebChromeClient(mWebChromeClient);
		
	    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    
	    /* 添加JS调用类 */
	    addJavascriptInterface(new VogueJsInterface(), "vogueJsInterface");
	}

	/**
	 * The page script calls these methods through the name registered in initView. Android runs
	 * such methods on a WebView background thread, not the UI thread.
	 */
	private class VogueJsInterface {
		
		@JavascriptInterface
		public void getHeight(String strWidth, String strHeight) {
			Log.d(TAG, "getHeight: strWidth=" + strWidth + ", strHeight=" + strHeight);
			
			int width = getDigitFromString(strWidth);
			int height = getDigitFromString(strHeight);
			
			Log.d(TAG, "getHeight: width=" + width + ", height=" + height);
			
			// 宽度无法解析时无法按屏宽换算高度
			if (width <= 0) {
				return;
			}
			
			// Multiplying before dividing keeps precision, for example a 640 by 100 page on a 1080
			// wide screen gives 1080*100/640 = 168 after integer division.
			height = (Globals.gScreenWidth * height) / width;
			
			setWebViewHeight(height);
		}
		
		@JavascriptInterface
		public void getHTML(String strHtml) {
			Log.d(TAG, "getHTML: strHtml=" + strHtml);
		}
	}
	
	private void setWebViewHeight(int height) {
		Log.d(TAG, "setWebViewHeight: height=" + height);
		
		// The scaled height is dropped unless auto-adjust is on and a listener has been set.
		if (mAutoAdjustHeight && mOnBannerViewListener != null) {
			mOnBannerViewListener.onHeightChanged(height);
		}
	}
	
	/**
	 * Accepts plain digits such as "320", or digits before "px" such as "320px", where only the
	 * text before "px" is used. Empty, null or decimal text, and values too large for an int (the
	 * parse exception is caught), all give 0.
	 */
	private int getDigitFromString(String str) {
		int	rc = 0;
		
		try {
			if (!TextUtils.isEmpty(str)) {
				if (TextUtils.isDigitsOnly(str)) {
					rc = Integer.parseInt(str);
				} else {
					int index = str.indexOf("px");
					
					if (index > -1) {
						String	temp = str.substring(0, index);
						
						Log.d(TAG, "getDigitFromString: digits=" + temp);
						
						if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
							rc = Integer.parseInt(temp);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getDigitFromString error: " + e);
		}
		
		return rc;
	}
	
	/**
	 * Receives the page height already scaled to the screen width.
	 */
	public interface OnBannerViewListener {
		void onHeightChanged(int height);
	}
}
