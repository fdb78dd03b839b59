/*
 * Shows a URL from the launching intent in an untitled full-screen window, either filling the
 * screen or inside a scaled fixed-size box with a close button. onCreate must keep its order.
 * getIntentInfo sets mIsFullScreen and the decorated mUrl, and getScreenScale sets mScale.
 * initWebViewParams reads both to size the views and binds mWebView, which the settings and the
 * load then use.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.util.Set;

/*
 *	This is the activity we used to show advertisement, opened in both portrait and landscape orientation we call WebViewActivity.
 */
public class WebViewActivity extends VogueBaseActivity {
	public static final String EXTRA_URL = "com.syrerio.tv.kids.activity.SyrerioBaseActivity.EXTRA_URL";
	public static final String EXTRA_DISPLAY_MODE = "com.syrerio.tv.kids.activity.SyrerioBaseActivity.EXTRA_DISPLAY_MODE";
	private static final String TAG = "WebViewActivity";
	private RelativeLayout mContainer = null;
	private WebView mWebView = null;
	private ImageView mCloseButton = null;
	/**
	 * Sizes in design pixels, multiplied by mScale: at scale 0.5 the box is 403x332 and the close
	 * button 41x41.
	 */
	private static final int WEB_WIDTH = 806;
	private static final int WEB_HEIGHT = 665;
	private static final int CLOSE_WIDTH = 82;
	private static final int CLOSE_HEIGHT = 82;
	private String mUrl = "about blank";
	private boolean mIsFullScreen = false;
	private float mScale = 0.0f;
	private int mAId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_webview);
		getIntentInfo();
		getScreenScale();
		initWebViewParams();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDisplayZoomControls(false);
		// Pages always come from the network, not the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		if (mUrl != null){
			mWebView.loadUrl(mUrl);
		}
	}
	
	
	/**
	 * Reads the plain keys url, fullScreen and adId. Without fullScreen the boxed layout is used,
	 * and the url is stored only after getUrlWithCookies has decorated it.
	 */
	private void getIntentInfo(){
		Intent intent = getIntent();
		if(intent != null){
			String url = intent.getStringExtra("url");
			mIsFullScreen = intent.getBooleanExtra("fullScreen", false);
			mAId = intent.getIntExtra("adId", 0);
			mUrl = getUrlWithCookies(url);
			Log.d(TAG, "getIntentInfo: adid=" + mAId + ", mIsFullScreen=" + mIsFullScreen + ", url=" + url);
		}
	}
	
	/**
	 * Reads the EXTRA_ keys instead, defaulting the mode to true and storing the raw url without
	 * the user id.
	 */
	private boolean getDisplayMode(){
		boolean mode = true;
		Intent intent = getIntent();
		if(intent != null){
			mode = intent.getBooleanExtra(EXTRA_DISPLAY_MODE, true);
			mUrl = intent.getStringExtra(EXTRA_URL);
		}
		return mode;
	}

	private void getScreenScale(){
		// Uses the requested orientation. Portrait divides the longer screen side by 1920, and any
		// other value, unspecified included, divides the shorter side by 1080, so a 1280x720
		// screen gives about 0.667 either way.
		int orientation = getRequestedOrientation();
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			mScale = Math.max(Globals.gScreenWidth, Globals.gScreenHeight) / 1920f;
		} else {
			mScale = Math.min(Globals.gScreenWidth, Globals.gScreenHeight) / 1080f;
		}
	}
	
	private void initWebViewParams(){
		mWebView = (WebView) findViewById(R.id.webview_id);
		mContainer = (RelativeLayout) findViewById(R.id.webview_container_id);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
		// At scale 0.667 the boxed container comes out as 537x443.
		if(mIsFullScreen == true){
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			layoutParams.width = (int) (WEB_WIDTH * mScale);
			layoutParams.height = (int) (WEB_HEIGHT * mScale);
		}
		mContainer.setLayoutParams(layoutParams);

		mCloseButton = (ImageView) findViewById(R.id.webview_close_id);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mCloseButton.getLayoutParams();
		layoutParams2.width = (int) (CLOSE_WIDTH * mScale);
		layoutParams2.height = (int) (CLOSE_HEIGHT * mScale);
		mCloseButton.setLayoutParams(layoutParams2);
		// The close button is scaled in both modes but is made visible here only for the boxed
		// layout.
		if(mIsFullScreen == false){
			mCloseButton.setVisibility(View.VISIBLE);
		}
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping close takes the same path as the back key.
				onBackPressed();
			}
		});
	}
	

	// 通知客户端Vogue 用户的user id
	private String getUrlWithCookies(String url){
        // Appends userId and then the raw Globals.gCookie string. It uses & when the url already
        // has query parameters and ? otherwise, so a url ending in ?a=1 gets &userId=<id> plus the
        // cookie string. A null url gives an empty string.
        boolean hasQuery = false;
        String finalUrl = "";
        if (url != null){
            try {
                Uri uri = Uri.parse(url);
                Set<String> set = uri.getQueryParameterNames();
                if((set != null) && (set.size() > 0)){
                    hasQuery = true;
                }
                if(hasQuery == true){
                    finalUrl = url + "&userId=" + Utils.getUserId() + Globals.gCookie;
                } else {
                    finalUrl = url + "?userId=" + Utils.getUserId()+ Globals.gCookie;
                }
            } catch(Exception e){
                // getQueryParameterNames throws for a non-hierarchical URI, and such a url falls
                // back to the ? separator.
                Log.w(TAG, "getUrlWithCookies error: " + e);
                finalUrl = url + "?userId=" + Utils.getUserId()+ Globals.gCookie;
            }
        }
		return finalUrl;
	}
	
}
