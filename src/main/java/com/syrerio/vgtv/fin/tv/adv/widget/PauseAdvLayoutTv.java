/*
 * Shows a pause-screen ad over a video player, either as a web page or as an image, inside a
 * layout inflated from a resource. Each constructor calls initLayoutView, which wires the WebView
 * and click handlers. showAdv takes the first ad of a list, records its display and start time,
 * keeps it as the view tag and picks web page or image. forceStop, run directly or by the close
 * button, reports completion from that tag, blanks the page and hides the layout. onDestroy
 * releases the child views and drops the player and listener references.
 */
package com.syrerio.vgtv.fin.tv.adv.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adv.ADTools;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvRecorder;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvStat;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfo;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfoList;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;

public class PauseAdvLayoutTv extends RelativeLayout {

    /**
     * Sizes are in pixels, scaled once at class load by Globals.gScreenScale and truncated by the
     * int cast; with a scale of 1.5, 453.06 gives 679.59 and so 679.
     */
    private static final int CONTAINER_WIDTH = (int)(453.06 * Globals.gScreenScale);
    private static final int CONTAINER_HEIGHT = (int)(303.48 * Globals.gScreenScale);
    private static final int CONTAINER_WIDTH_FULLSCREEN = (int)(839 * Globals.gScreenScale);
    private static final int CONTAINER_HEIGHT_FULLSCREEN = (int)(562 * Globals.gScreenScale);

    private RelativeLayout mContainer = null;
    private ImageView mPauseImage = null;
    private ImageView mCloseButton = null;
    private ImageView mPayButton = null;
    private WebView mWebView = null;

    private OnPauseAdvListener mOnPauseAdvListener = null;

    private SyrerioPlayerView mTvPlayer = null;
    private int mVideoIdx = 0;
    private int mAdId = 0;
    private long mVideoId = 0;
    private AdInfo mAdInfo = null;

    private boolean mIsFullScreen = true;

    public PauseAdvLayoutTv(Context context) {
        super(context);

        initLayoutView();
    }

    public PauseAdvLayoutTv(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayoutView();
    }

    public PauseAdvLayoutTv(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initLayoutView();
    }

    /**
     * Every step checks for null first, so a second call does nothing; afterwards the child view
     * fields are null.
     */
    public void onDestroy(){
        if(mContainer != null){
            mContainer.removeAllViews();
            mContainer = null;
        }

        if(mPauseImage != null){
            mPauseImage.setImageDrawable(null);
            mPauseImage = null;
        }

        if(mCloseButton != null){
            mCloseButton.setBackgroundResource(0);
            mCloseButton = null;
        }

        if(mPayButton != null){
            mPayButton.setBackgroundResource(0);
            mPayButton = null;
        }

        if(mWebView != null){
            mWebView.destroy();
            mWebView = null;
        }

        mOnPauseAdvListener = null;

        mTvPlayer = null;
    }

    /**
     * The container is resized before the flag is stored.
     */
    public void setFullScreen(boolean isFullscreen){
        updateLayout(isFullscreen);
        mIsFullScreen = isFullscreen;
    }

    /**
     * Replaces the MATCH_PARENT size set in initLayoutView with one of two fixed sizes; the cast
     * holds because initLayoutView gives the container RelativeLayout.LayoutParams.
     */
    public void updateLayout(boolean isFullscreen){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContainer.getLayoutParams();

        if(isFullscreen){
            params.width = CONTAINER_WIDTH_FULLSCREEN;
            params.height = CONTAINER_HEIGHT_FULLSCREEN;
        }
        else{
            params.width = CONTAINER_WIDTH;
            params.height = CONTAINER_HEIGHT;
        }

        mContainer.setLayoutParams(params);
    }

    public void setOnPauseAdvListener(OnPauseAdvListener advListener){
        mOnPauseAdvListener = advListener;
    }

    /**
     * These ids go into the display and completion stats; showAdv overwrites them with its own
     * arguments.
     */
    public void setVideoInfo(long videoId, int videoIdx){
        mVideoId = videoId;
        mVideoIdx = videoIdx;
    }

    public void setTvPlayer(SyrerioPlayerView tvPlayer){
        mTvPlayer = tvPlayer;
    }

    /**
     * adObj must be an AdInfoList or null, since any other type fails the cast; an empty list
     * returns without changing what is shown.
     */
    public void showAdv(Object adObj, long videoId, int videoIdx){
        AdInfoList adList = (AdInfoList)adObj;
        if(adList == null || adList.getAdList().size() <= 0){
            return;
        }

        mAdInfo = adList.getAdList().get(0);
        if(mAdInfo == null){
            return;
        }

        mVideoId = videoId;
        mVideoIdx = videoIdx;

        // The stat flag and start time are stored on the ad itself; the WebView click handler
        // reads them back to tag its event and to measure time since display.
        mAdId = mAdInfo.getAdId();
        String statFlag = SyrerioAdvStat.getAdFlag(mAdId);
        mAdInfo.setStatFlag(statFlag);

        long startTime = System.currentTimeMillis();
        mAdInfo.setStatStartTime(startTime);

        // reportAdvComplete finds the current ad through this tag, so forceStop before any showAdv
        // reports nothing.
        setTag(mAdInfo);

        int playTimes = mAdInfo.getPlayTimes();
        String url = mAdInfo.getWebViewUrl();

        // Display is counted and the play record updated before anything loads, so both happen
        // even if the page or image then fails to load.
        SyrerioAdvStat.AdvDisplayStat(10, mAdId, mVideoId, mVideoIdx, 0, mAdInfo.getStatFlag());
        SyrerioAdvRecorder.getInstance(getContext()).updateAdvRecord(mAdId, playTimes);

        String pic_url = mAdInfo.getImgUrl();
        // A web URL takes priority over the image, and the web ad is shown at once whatever the
        // player state.
        if(!TextUtils.isEmpty(url)){
            // 优先显示网页广告
            if(mWebView != null){
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(url);
            }

            if(mPauseImage != null){
                mPauseImage.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
        else if(!TextUtils.isEmpty(pic_url)){
            if(mPauseImage != null){
                mPauseImage.setVisibility(View.VISIBLE);
                // 加载图片
                GlideUtils.setImageViewUrl(mPauseImage.getContext(), mPauseImage, pic_url);
            }

            if(mWebView != null){
                mWebView.setVisibility(View.GONE);
            }

            // The image ad appears only while the player is paused; with no player set this is
            // false, so the image loads but the layout stays as it was.
            if(isPlayerPaused()){
                setVisibility(View.VISIBLE);
            }
        }
    }

    public void forceStop(){
        reportAdvComplete();

        if(mWebView != null){
            // Loading a blank page stops the ad page's content along with hiding the view.
            mWebView.loadUrl("about:blank");
        }

        setVisibility(View.GONE);
    }

    private void initLayoutView(){
        // 引入布局文件
        mContainer = (RelativeLayout)View.inflate(getContext(), R.layout.layout_vogue_pause_adv_tv, null);
        // 以画布的方式显示
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);
        addView(mContainer, params);

        // 广告背图
        mPauseImage = (ImageView)mContainer.findViewById(R.id.pause_adv_image_id);
        // Field initializers run before the constructor body, so the click listener and WebView
        // client are already set when this runs; the listener acts only on the close button, so
        // image clicks do nothing.
        mPauseImage.setOnClickListener(mOnClickListener);
        mCloseButton = (ImageView)mContainer.findViewById(R.id.pause_adv_close_id);
        mCloseButton.setOnClickListener(mOnClickListener);

        // 网页
        mWebView = (WebView)mContainer.findViewById(R.id.pause_adv_webview_id);
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebView.getSettings();

        // With caching off and the cache and history cleared, each load fetches the ad page fresh.
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.setWebViewClient(mWebViewClient);

        isCurrentFullscreen();
    }

    /**
     * Returns false when no player has been set.
     */
    private boolean isPlayerPaused(){
        if(mTvPlayer != null) {
            return mTvPlayer.isPaused();
        }

        return false;
    }

    private WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(mAdInfo != null){
                long endTime = System.currentTimeMillis();
                long startTime = mAdInfo.getStatStartTime();
                long duration = endTime - startTime;
                SyrerioAdvStat.AdvEventStat(8, mAdId, duration, url, mAdInfo.getStatFlag());

                ADTools.goToSyreRio(mAdId, url, view.getContext());
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private boolean isCurrentFullscreen(){
        // Landscape orientation counts as fullscreen.
        return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private OnClickListener mOnClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // The layout is stopped and hidden before the listener hears of the close.
            if(v.getId() == R.id.pause_adv_close_id){
                forceStop();

                if(mOnPauseAdvListener != null){
                    mOnPauseAdvListener.onColse();
                }
            }
        }
    };

    private void reportAdvComplete(){
        AdInfo adInfo = (AdInfo)getTag();
        if(adInfo != null){
            long endTime = System.currentTimeMillis();
            long startTime = adInfo.getStatStartTime();
            long duration = endTime - startTime;

            // The report uses the tagged ad's id with the video id and index last set.
            SyrerioAdvStat.reportAdvComplete(10, adInfo.getAdId(), mVideoId, mVideoIdx);
        }
    }

    // 暂停广告监听器
    public interface OnPauseAdvListener {
        /**
         * Called after the layout has already been hidden by forceStop.
         */
        void onColse();
    }
}
