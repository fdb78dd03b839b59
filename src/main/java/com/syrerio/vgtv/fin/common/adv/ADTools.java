/*
 * Turns ad click targets into navigation: goToSyreRio parses a URL, picks a branch by its path,
 * and sends a broadcast whose action string and extras tell a receiver which page to open. The
 * other methods load a URL into a given WebView or hand it to any app that handles ACTION_VIEW. In
 * goToSyreRio, query parameters from the URL are copied into a Bundle under the EXTRA_ keys, and
 * the advId argument is attached in every branch except the pay page. The action strings and
 * EXTRA_ keys are what receivers match against, so changing a value here changes what they must
 * look for.
 */
package com.syrerio.vgtv.fin.common.adv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ADTools {
	/**
	 * Broadcast action strings, one per path tag handled by goToSyreRio; a receiver gets a
	 * broadcast only if it registered for the exact string.
	 */
	public final static String SWITCH_TO_DETAILS_PAGE_ACTION 		= "GOTO_DETAILS_PAGE";
	public final static String SWITCH_TO_PLAYER_PAGE_ACTION 		= "GOTO_PLAYER_PAGE";
	public final static String SWITCH_TO_WEBVIEW_ACTION 			= "GOTO_WEBVIEW_PAGE";
	public final static String SWITCH_TO_BROWSER_ACTION 			= "GOTO_BROWSER_PAGE";
	public final static String SWITCH_TO_THEME_PAGE_ACTION 			= "GOTO_TOPIC_PAGE";
	public final static String SWITCH_TO_PAY_PAGE_ACTION 			= "GOTO_PAY_PAGE";
	public final static String SWITCH_TO_PLAYER_LISTS_PAGE_ACTION 	= "GOTO_LEFT_PLAY_LIST_PAGE";

	/**
	 * Bundle keys for the broadcast extras; EXTRA_AD_ID always carries the advId argument as an
	 * int.
	 */
	public final static String EXTRA_AD_ID 				= "AdId";
	public final static String EXTRA_DETAILS_VID 		= "DetailsId";
	public final static String EXTRA_DETAILS_TYPE 		= "DetailsType";
	
	public final static String EXTRA_PLAYER_VIDEO_ID 	= "PlayVid";
	public final static String EXTRA_PLAYER_VIDEO_IDX 	= "PlayVidx";
	public final static String EXTRA_PLAYER_VIDEO_TYPE 	= "PlayvType";
	
	public final static String EXTRA_WEBVIEW_FULLSCREEN = "fullScreen";
	public final static String EXTRA_URL		 		= "URL";
	
	public final static String EXTRA_TOPIC_URL 			= "TopicUri";
	public final static String EXTRA_TOPIC_ID 			= "TopicId";
	
	private static final String TAG = "ADTools";

    /**
     * goToSyreRio matches these against Uri.getPath() with equals, so a trailing slash or different
     * case matches no branch and sends nothing.
     */
    public static final String WEBVIEW_TAG          	= "/webView";
    public static final String BROWSER_TAG		   		= "/browser";
    public static final String DETAILS_TAG          	= "/details";
    public static final String PLAYER_TAG           	= "/play";
    public static final String LEFT_AD_LIST_TAG        = "/leftPlayList";
    public static final String TOPIC_TAG            	= "/topic";
    public static final String PAY_TAG              	= "/pay";

    /**
     * Query parameter names read from the incoming URL. They differ from the EXTRA_ keys the
     * values are stored under, so vid ends up as DetailsId or PlayVid depending on the path.
     */
    private static final String PARAMETER_WEBVIEW_FULLSCREEN = "fullScreen";
    public static final String PARAMETER_TOPIC_URL     	= "topicUri";
    public static final String PARAMETER_TOPIC_ID      	= "topicId";
    public static final String PARAMETER_PLAYER_VTYPE	= "vtype";

    public static final String PARAMETER_PLAYER_VIDX   	= "vidx";
    public static final String PARAMETER_VID          	= "vid";
    public static final String PARAMETER_PARENT      	= "openParentDoor";

    /**
     * These two are read by getUrlParameter rather than Uri.getQueryParameter, so their value runs
     * from the key to the end of the URL.
     */
    private static final String PARAMETER_WEBVIEW_URL    = "webUrl";
    private static final String PARAMETER_BROWSER_URL   	= "url";
    
    /**
     * Installing any WebViewClient makes the WebView load clicked links itself instead of passing
     * them to another app; the override keeps the default behaviour, and the URL is loaded
     * afterwards.
     */
    public static void goToWebView(WebView webView, String url){
    	webView.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			 return super.shouldOverrideUrlLoading(view,url);
    		}
    	});
    	webView.loadUrl(url);
    }
    
    /**
     * Loads the URL with whatever WebViewClient the view already has, unlike goToWebView.
     */
    public static void goToWebKit(WebView webView,String url){
    	webView.loadUrl(url);
    }
	
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-activity Context such as the
     * application context. If no app handles the URI, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void goToOtherApp(String url,Context context) {
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setAction(Intent.ACTION_VIEW);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri content_url = Uri.parse(url);
		mIntent.setData(content_url);
		context.startActivity(mIntent);
	}
    
    @SuppressLint("NewApi")
    public static void goToSyreRio(int advId,String url,Context context) {
    	if (url == null) {
    		Log.w(TAG, "goToSyreRio, url null!!!");
    		
    		return;
    	}
    	
        Uri parsedUri = Uri.parse(url);
        String path = parsedUri.getPath();
        
        String parent = parsedUri.getQueryParameter(PARAMETER_PARENT);
        if(parent !=null){
        	if(parent.equals("true"));
        }
        
        Log.i(TAG, "goToSyreRio path=" + path + ", parameters=" + parsedUri.getQueryParameterNames().toString());
        
        // The details branch passes vid as a string with no null check, and the details type is
        // fixed at -1.
        if (path.equals(DETAILS_TAG)) {
            String id = parsedUri.getQueryParameter(PARAMETER_VID);
            
            Intent detailIntent = new Intent(SWITCH_TO_DETAILS_PAGE_ACTION);
            
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_AD_ID, advId);
            
            bundle.putInt(EXTRA_DETAILS_TYPE,-1);
            
            bundle.putString(EXTRA_DETAILS_VID,id);
            
            detailIntent.putExtras(bundle);

            context.sendBroadcast(detailIntent);
            
        } else if (path.equals(TOPIC_TAG)) {
            String topicUri = parsedUri.getQueryParameter(PARAMETER_TOPIC_URL);
            String topicId = parsedUri.getQueryParameter(PARAMETER_TOPIC_ID);
            
            // Without topicId nothing is sent. Integer.parseInt throws NumberFormatException on a
            // non-numeric value such as topicId=abc, and nothing here catches it.
            if (topicId != null) {
                int tId = Integer.parseInt(topicId);

                Intent topicIntent = new Intent(SWITCH_TO_THEME_PAGE_ACTION);
                Bundle bundle = new Bundle();
                // topicUri is optional; when it is absent the key is left out of the bundle rather
                // than stored as null.
                if (topicUri != null) {
                	bundle.putString(EXTRA_TOPIC_URL, topicUri);
				}
                bundle.putInt(EXTRA_AD_ID, advId);
                bundle.putInt(EXTRA_TOPIC_ID, tId);
                
                topicIntent.putExtras(bundle);
                context.sendBroadcast(topicIntent);
            } else {
                Log.e(TAG, "goToSyreRio invalid topic id, url=" + url);
            }
        } else if (path.equals(PAY_TAG)) {
            // The pay broadcast carries no extras, not even the ad id.
            Intent topicIntent = new Intent(SWITCH_TO_PAY_PAGE_ACTION);
            context.sendBroadcast(topicIntent);
        } else if (path.equals(LEFT_AD_LIST_TAG)) {
            String id = parsedUri.getQueryParameter(PARAMETER_VID);
            // vid is parsed as a long, so ids above Integer.MAX_VALUE are kept intact.
            if (id != null) {
                long longId = Long.parseLong(id);
                
                Intent actionIntent = new Intent(SWITCH_TO_PLAYER_LISTS_PAGE_ACTION);
                Bundle bundle = new Bundle();

                bundle.putInt(EXTRA_AD_ID, advId);
                bundle.putLong(EXTRA_PLAYER_VIDEO_ID, longId);
                
                actionIntent.putExtras(bundle);

                context.sendBroadcast(actionIntent);
            } else {
                Log.e(TAG, "goToSyreRio invalid vid, url=" + url);
            }
    		
		}  else if (path.equals(PLAYER_TAG)) {
            String id = parsedUri.getQueryParameter(PARAMETER_VID);
            String idx = parsedUri.getQueryParameter(PARAMETER_PLAYER_VIDX);
            String vType = parsedUri.getQueryParameter(PARAMETER_PLAYER_VTYPE);
            
            // Both vid and vidx are required, and vtype is added only when present. For
            // /play?vid=42&vidx=3 the bundle holds PlayVid=42L and PlayVidx=3.
            if (id != null && idx != null) {
            	
                long longId = Long.parseLong(id);
                int longIdx = Integer.parseInt(idx);
                
                Intent actionIntent = new Intent(SWITCH_TO_PLAYER_PAGE_ACTION);
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_AD_ID, advId);
                bundle.putLong(EXTRA_PLAYER_VIDEO_ID, longId);
                bundle.putInt(EXTRA_PLAYER_VIDEO_IDX, longIdx);
                if(vType !=null)
                bundle.putInt(PARAMETER_PLAYER_VTYPE, Integer.parseInt(vType));
                actionIntent.putExtras(bundle);
                
                context.sendBroadcast(actionIntent);
            } else {
                Log.e(TAG,"goToSyreRio invalid vid or vidx, url=" + url);
            }
		}  else if (path.equals(WEBVIEW_TAG)) {
            String fullScreen = parsedUri.getQueryParameter(PARAMETER_WEBVIEW_FULLSCREEN);
            // Only the exact lowercase string true turns on full screen; TRUE, 1 or a missing
            // parameter all give false.
            boolean isFullScreen = ("true".equals(fullScreen) ? true:false);
            
            String webUrl = getUrlParameter(PARAMETER_WEBVIEW_URL,url);
            
            Intent actionIntent = new Intent(SWITCH_TO_WEBVIEW_ACTION);
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_AD_ID, advId);
            bundle.putBoolean(EXTRA_WEBVIEW_FULLSCREEN, isFullScreen);
            bundle.putString(EXTRA_URL, webUrl);
            
            actionIntent.putExtras(bundle);
            context.sendBroadcast(actionIntent);
		}  else if (path.equals(BROWSER_TAG)) {
			// Uses the same raw extraction as the webView branch, but under the url key. A missing
			// parameter gives an empty string, not null.
			String browserUrl = getUrlParameter(PARAMETER_BROWSER_URL, url);
            Intent actionIntent = new Intent(SWITCH_TO_BROWSER_ACTION);
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_AD_ID, advId);
            bundle.putString(EXTRA_URL, browserUrl);
            actionIntent.putExtras(bundle);
            context.sendBroadcast(actionIntent);
			
		}
    }

    private static final String getUrlParameter(String parameterName, String url) {
    	String flag = parameterName+"=";
    	int startIdx = url.indexOf(flag);
    	String value = "";
    	if (startIdx >= 0) {
    		value = url.substring(startIdx+flag.length());
		}
    	
    	return value;
    }
    
    public static void goToSyreRioDialog(Context context,String url) {
	}
    
    public static void shareInfo() {
	}
}
