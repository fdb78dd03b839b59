/*
 * Loads one fixed page and, once it has finished, resizes the WebView to the page's own body
 * height. onPageFinished injects a script that calls VogueJsInterface.getHeight under the name
 * registered in onCreate. That callback hops to the UI thread, where setWebViewHeight turns the
 * CSS height string into a scaled layout height.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

public class WebViewTestActivity extends VogueBaseActivity {
	private static final String TAG = "WebViewTestActivity";
	private WebView mWebView = null;
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
	};
	
	private WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			Log.d(TAG, "shouldOverrideUrlLoading: url=" + url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted: url=" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(view != null){
				Log.d(TAG, "onPageFinished: view=" + view + ", url=" + url);
				// Ask the page for its body height; the result comes back through vogueJsInterface.getHeight
				view.loadUrl("javascript:window.vogueJsInterface.getHeight(window.getComputedStyle(document.body,null).getPropertyValue('height')+'');");
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_test);
		mWebView = (WebView) findViewById(R.id.webview_id);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setBuiltInZoomControls(false);
		// JavaScript must be on for the javascript: call in onPageFinished and for the bridge
		// registered below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false); 
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(0);
		mWebView.addJavascriptInterface(new VogueJsInterface(), "vogueJsInterface");
		mWebView.loadUrl("http://pages.example/static/html/9ec0b2fd361d94f3ea00960b8e9e200b.html");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class VogueJsInterface {
		
		/**
		 * Bridge methods are invoked off the main thread, so the layout change is posted to the UI
		 * thread.
		 */
		@JavascriptInterface
		public void getHeight(final String height) {				
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					setWebViewHeight(height);
				}
			});
		}
	}
	
	/**
	 * Strips px, parses the number, truncates it and multiplies by Globals.gScreenScale: 812.5px
	 * at scale 0.5 gives 812 and then a height of 406. A value with no number, such as auto, or a
	 * null string throws and is only printed, leaving the height unchanged.
	 */
	private void setWebViewHeight(String height){
		try {
			int heightValue = (int) Float.parseFloat(height.replace("px", "").trim());
			ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
			layoutParams.height = (int) (heightValue * Globals.gScreenScale);
			mWebView.setLayoutParams(layoutParams);
			Log.d(TAG, "setWebViewHeight, height=" + layoutParams.height);
		} catch(Exception e){
			e.printStackTrace();
		}

	}

}
