/*
 * Fetches ads of several kinds (pre-roll, pause, corner, corner configuration, player banner,
 * splash and search promotion) and routes each reply to the matching display hook or listener.
 * Each query builds a URL from the video id and the ids from SyrerioAdvRecorder.getTimeUpAdvIds,
 * then hands it to VogueInterfaceManager along with mAdvHandler and a message code. handleMessage
 * later switches on that code and treats arg1 == 1 as a successful reply whose obj is the parsed
 * bean. Subclasses supply layout and drawing through the abstract methods, while this class keeps
 * the current video id and index that later corner requests reuse.
 */
package com.syrerio.vgtv.fin.common.adv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrerio.vgtv.fin.common.adv.bean.AdConfigure;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfo;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfoList;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.util.List;

public abstract class SyrerioAdvManager {
    protected OnSyrerioAdvListener mOnSyrerioAdvListener = null;
    
    private static final String TAG = "SyrerioAdvManager";

    /**
     * Message codes sent with each request and switched on in mAdvHandler; each value has to stay
     * distinct for replies to reach the right branch.
     */
    private static final int MESSAGE_QUERY_PRE_ADV = 0;
    private static final int MESSAGE_QUERY_PAUSE_ADV = 1;
    private static final int MESSAGE_QUERY_CORNER_ADV = 2;
    private static final int MESSAGE_QUERY_CORNER_ADV_CONFIG = 3;
    private static final int MESSAGE_QUERY_PLAYER_BANNER_ADV = 4;
    private static final int MESSAGE_QUERY_SPLASH_ADV = 5;
    private static final int MESSAGE_QUERY_SEARCH_PROMOTION_ADV = 6;
    
    /**
     * The splash listener receives (0, 0, 0, null) whenever there is no ad: when offline, when the
     * request fails, or when the list is empty.
     */
    public interface OnSplashAdvListener {
        void onImage(int advId,int playTimes, int adTimeLength, List<String> list);
    }
    private OnSplashAdvListener mOnSplashAdvListener = null;
    
    /**
     * The search listener receives (0, null) in every no-ad case, the same way the splash listener
     * does.
     */
    public interface OnSearchPromotionAdvListener {
        void onPromotion(int advId,String url);
    }
    private OnSearchPromotionAdvListener mOnSearchPromotionAdvListener = null;
    
    /**
     * The current video, written by the pre-roll, pause, config and banner queries. startCornerAdv
     * reads it back and ignores its own id arguments.
     */
    protected long mVideoId =0;
    protected int mVideoIdx = 0;
    /**
     * Sent with each corner request. This class never assigns it, so it stays 0 unless a subclass
     * changes it.
     */
    protected int mLastCornerId = 0;
    /**
     * Kept only for showPlayerBanner, which needs a Context when the reply arrives after
     * getPlayerBannerAdv has returned.
     */
    private Context mPlayerContext= null;

   /**
    * Checked by the pre-roll, pause, corner config and corner queries; the splash, search and
    * banner queries ignore it.
    */
   private boolean mIsAdvBlocked = false;//广告开关，true,不可见播放

   public void blockAdv(boolean block){
		mIsAdvBlocked = block;
	}


    /**
     * 初始化广告布局
     * @param playerView 播放器类
     */
    public abstract void initAdvLayout(SyrerioPlayerView playerView);
    
    /**
     * 根据屏幕朝向更新广告布局
     * @param isVertical 是否竖屏
     */
    public abstract void updateLayout(boolean isVertical);
    
    /**
     * 禁止角标广告
     */
    public abstract void disableCornerAdv(boolean disable);

    /**
     * 判定是否为角标广告
     */
    public abstract boolean isCornerAdv(int advId);

    /**
     * 启用角标广告
     */
    public abstract void enableCornerAdv();
    
    /**
     * 设置影片信息
     */
    public abstract void setVideoInfo(long videoId,int videoIdx);
    
    /**
     * 设置前贴广告播放器
     */
    public abstract void setPreVoguePlayerListener();
    /**
     * 根据广告id显示角标广告
     * @param advId 广告id
     * @param imageUrl 广告图片地址
     * @param isLandscape 是否横屏
     */
    public abstract void cornerAdvShowWebView(int advId, String imageUrl,boolean isLandscape);
    
    /**
     * 播放前贴广告
     */
    public abstract void preAdvResume(boolean isLanscape);
    public abstract void preAdvPause(boolean isLanscape);
    public abstract void cancelPreAdv();
    public abstract void resetPreAdv();
    
    /**
     * 显示暂停广告
     */
    protected abstract void showPauseAdv(Object advList);
    
    
    /**
     * 停止暂停广告静态图
     */
    public abstract void stopPauseAdv();
    
    
    /**
     * 显示角标广告
     */
    protected abstract void showCornerAdv(Object advList);
    
    /**
     * 显示前贴广告
     */
    protected  abstract void showPreAdv(Object advList);
    /**
     * 设置角标广告配置
     */
    protected abstract void setConerAdvConfig(Object configure);
    

    /**
     * Handler() binds to the Looper of the thread that constructs the manager. Replies are
     * therefore handled on that thread, and the manager has to be built on a thread that has a
     * Looper, such as the main thread.
     */
    private Handler mAdvHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            case MESSAGE_QUERY_PRE_ADV:// 前贴广告
                // On failure the pre-roll is reported as finished, so playback can start without
                // it.
                if(msg.arg1 == 1) {
                    showPreAdv(msg.obj);
                }
                else {
                    if(mOnSyrerioAdvListener != null) {
                        mOnSyrerioAdvListener.onPreAdvCompletion();
                    }
                }
                break;
            case MESSAGE_QUERY_PAUSE_ADV:// 暂停广告
                // A failed pause or config reply is dropped with no callback.
                if(msg.arg1 == 1) {
                    showPauseAdv(msg.obj);
                }
                break;
            case MESSAGE_QUERY_CORNER_ADV:// 角标广告
                if(msg.arg1 == 1) {
                    showCornerAdv(msg.obj);
                }
                else {
                    if(mOnSyrerioAdvListener != null) {
                        mOnSyrerioAdvListener.onCornerAdvCompletion();
                    }
                }
                break;
            case MESSAGE_QUERY_CORNER_ADV_CONFIG:// 角标广告配置
                if(msg.arg1 == 1) {
                    setConerAdvConfig(msg.obj);
                }
                break;
            // This case and the two below pass arg1 on and decide success inside their own
            // methods.
            case MESSAGE_QUERY_PLAYER_BANNER_ADV:
                showPlayerBanner(msg.arg1,msg.obj);
                break;
            case MESSAGE_QUERY_SPLASH_ADV:// 开屏LOGO广告
            	onSplashAdv(msg.arg1, msg.obj);
                break;
            case MESSAGE_QUERY_SEARCH_PROMOTION_ADV:// 搜索推广广告
            	onSearchPromotionAdv(msg.arg1, msg.obj);
            	break;
            default:
                break;
            }
        }

    };
    
    /**
     * 查询开屏logo广告地址
     */
    public void querySplashAdv(Context context) {
        // With ads switched off globally, the splash listener is not called at all, unlike the
        // offline case below.
        if(!Globals.gHasAdv){
            return;
        }

        if (Utils.isNetworkConnected(context)) {
            final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
            String url = SyrerioAdvUrls.getSplashImageAdInfoUrl(0, advRecord.getTimeUpAdvIds());
            Log.d(TAG, "querySplashAdv: url=" + url);
            VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mAdvHandler, MESSAGE_QUERY_SPLASH_ADV);
		}
        else {
        	if(mOnSplashAdvListener != null) {
        		mOnSplashAdvListener.onImage(0, 0, 0, null);
        	}
		}
        
    }
    
    /**
     * 查询搜索推广广告
     */
    public void querySearchPromotionAdv(Context context) {
        if(!Globals.gHasAdv){
            return;
        }
        
        if (Utils.isNetworkConnected(context)) {
            final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
        	String url = SyrerioAdvUrls.getSearchPromotionAdInfoUrl(advRecord.getTimeUpAdvIds());
            Log.d(TAG, "querySearchPromotionAdv: url=" + url);
            VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mAdvHandler, MESSAGE_QUERY_SEARCH_PROMOTION_ADV);
		} else {
			if (mOnSearchPromotionAdvListener != null) {
	    		mOnSearchPromotionAdvListener.onPromotion(0, null);
	    	}
		}
    }
    

    /**
     * 查询前贴广告地址
     */
    public void queryPreAdv(Context context,long vid,int idx) {
        if(!Globals.gHasAdv){
            return;
        }

        // A blocked pre-roll still reports completion, so playback is not held back waiting for an
        // ad.
        if(mIsAdvBlocked){

            if(mOnSyrerioAdvListener!=null)
                mOnSyrerioAdvListener.onPreAdvCompletion();

            return;
        }
        this.mVideoId = vid;
        this.mVideoIdx = idx;
        
        if (Utils.isNetworkConnected(context)) {
            final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
            String url = SyrerioAdvUrls.getPreAdInfoUrl(vid, 0, advRecord.getTimeUpAdvIds());
            Log.d(TAG, "QueryPreAdv: url=" + url);
            VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mAdvHandler, MESSAGE_QUERY_PRE_ADV);
		} else {
			if(mOnSyrerioAdvListener != null) {  // 网络不可用,直接进行节目播放
				mOnSyrerioAdvListener.onPreAdvCompletion();
            }
		}
    }
    
    /**
     * 查询暂停广告
     */
    public void queryPauseAdv(Context context,long vid, int idx) {
        if(!Globals.gHasAdv){
            return;
        }

	
		/*
		 * 屏蔽广告,不可见
		 * */
		if(mIsAdvBlocked){
			// Unlike queryPreAdv, a blocked pause query returns without a callback, and an offline
			// one sends nothing either.
			return;
		}
        this.mVideoId = vid;
        this.mVideoIdx = idx;
        
        if (Utils.isNetworkConnected(context)) {
            final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
            String url = SyrerioAdvUrls.getPauseAdInfoUrl(vid, 0, advRecord.getTimeUpAdvIds());
            Log.d(TAG, "queryPauseAdv: url=" + url);
            VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mAdvHandler, MESSAGE_QUERY_PAUSE_ADV);
        } 
    }
    
    /**
     * 查询角标配置信息
     */
    public void getCornerAdvConfig(Context context, long videoId, int videoIdx) {

		/*
		 * 屏蔽广告,不可见
		 * */
		if(mIsAdvBlocked){
			return;
		}
        this.mVideoId = videoId;
        this.mVideoIdx = videoIdx;
        
        // Neither this method nor startCornerAdv checks Globals.gHasAdv or the network before
        // sending its request.
        final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
        
        String url = SyrerioAdvUrls.getCornerAdConfigure(advRecord.getTimeUpAdvIds(), mVideoId);
        Log.d(TAG, "getCornerAdvConfig: url=" + url);
        VogueInterfaceManager.requestAdvJsonFromUrl(url, AdConfigure.class, mAdvHandler, MESSAGE_QUERY_CORNER_ADV_CONFIG);
    }

    /**
     * 开启角标广告请求
     */
    public void startCornerAdv(Context context, long videoId, int videoIdx) {
		/*
		 * 屏蔽广告,不可见
		 * */
		if(mIsAdvBlocked){
			return;
		}
        final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
        // Uses the stored mVideoId rather than the videoId argument, so an earlier query must have
        // set it; otherwise the request carries 0.
        String url = SyrerioAdvUrls.getCornerAdInfoUrl(mVideoId, mLastCornerId, advRecord.getTimeUpAdvIds());
        Log.d(TAG, "startCornerAdv: url=" + url);
        VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mAdvHandler, MESSAGE_QUERY_CORNER_ADV);
    }

    /**
     * 角标广告请求
     */
    public void queryCornerAdv() {
        if(!Globals.gHasAdv){
            return;
        }

	
    }
    
    /**
     * 获取播放器banner广告
     */
    public void getPlayerBannerAdv(Context context, long videoId, int videoIdx) {
        if(!Globals.gHasAdv){
            return;
        }

        if(Utils.isNetworkConnected(context)) {
            this.mVideoId = videoId;
            this.mVideoIdx = videoIdx;

            // The context is kept so showPlayerBanner can reach SyrerioAdvRecorder when the reply
            // arrives. onDestroy clears it.
            this.mPlayerContext = context;
            final SyrerioAdvRecorder advRecord = SyrerioAdvRecorder.getInstance(context);
            String url = SyrerioAdvUrls.getPlayerBannerAdInfoUrl(videoId, 0, advRecord.getTimeUpAdvIds());
            Log.d(TAG, "getPlayerBannerAdv: url=" + url);
            VogueInterfaceManager.requestAdvJsonFromUrl(url, AdInfoList.class, mAdvHandler, MESSAGE_QUERY_PLAYER_BANNER_ADV);
        } else {
        	// When offline, showPlayerBanner is not reached and the listener gets no call.
        	Log.d(TAG, "getPlayerBannerAdv: network error!!!");
        }
    }

    public void onDestroy() {
        mPlayerContext = null;
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off, since every call site
     * checks for null first.
     */
    public void setOnAdvListener(OnSyrerioAdvListener listener) {
        mOnSyrerioAdvListener = listener;
    }
    
    public void setOnSplashAdvListener(OnSplashAdvListener listener) {
        mOnSplashAdvListener = listener;
    }
    
    public void setOnSearchPromotionAdvListener(OnSearchPromotionAdvListener listener) {
        mOnSearchPromotionAdvListener = listener;
    }
    
    /**
     * Uses only the first entry of the ad list. A list of three ads reports the first one's id,
     * play times, time length and images and ignores the other two.
     */
    private void onSplashAdv(int arg1, Object object){
    	if (arg1 == 1) {
            AdInfoList requestList = (AdInfoList) object;
            if (requestList != null) {
                List<AdInfo> list = requestList.getAdList();
                if (list != null && list.size() > 0) {
                    AdInfo adInfo = list.get(0);
                    int advId = adInfo.getAdId();
                    
                    if(mOnSplashAdvListener != null) {
                    	mOnSplashAdvListener.onImage(advId,adInfo.getPlayTimes(), adInfo.getAdTimeLength(),adInfo.getImages());
                    }
                } else {
                	if(mOnSplashAdvListener != null) {
                		mOnSplashAdvListener.onImage(0, 0, 0, null);
                	}
                }
            } else {
            	if(mOnSplashAdvListener != null) {
            		mOnSplashAdvListener.onImage(0, 0, 0, null);
            	}
            }
        } else {
        	if(mOnSplashAdvListener != null) {
        		mOnSplashAdvListener.onImage(0, 0, 0, null);
        	}
        }
    }
    
    /**
     * Same shape as onSplashAdv: it reports the first ad's id and promotion URL, or (0, null).
     */
    private void onSearchPromotionAdv(int arg1, Object object){
    	if (arg1 == 1) {
            AdInfoList requestList = (AdInfoList) object;
            if (requestList != null) {
                List<AdInfo> list = requestList.getAdList();
                if (list != null && list.size() > 0) {
                    AdInfo adInfo = list.get(0);
                    int advId = adInfo.getAdId();
                    
                    if(mOnSearchPromotionAdvListener != null) {
                    	mOnSearchPromotionAdvListener.onPromotion(advId, adInfo.getPromotionWebViewUrl());
                    }
                } else {
                	if(mOnSearchPromotionAdvListener != null) {
                		mOnSearchPromotionAdvListener.onPromotion(0, null);
                	}
                }
            } else {
            	if(mOnSearchPromotionAdvListener != null) {
            		mOnSearchPromotionAdvListener.onPromotion(0, null);
            	}
            }
        } else {
        	if(mOnSearchPromotionAdvListener != null) {
        		mOnSearchPromotionAdvListener.onPromotion(0, null);
        	}
        }
    }
    
    /**
     * Starts from about:blank and id 0, so the listener is called even when the reply failed or
     * was empty, and in that case it receives a blank page.
     */
    private void showPlayerBanner(int arg1, Object object){
    	String url = "about:blank";
    	int advId = 0;
    	if (arg1 == 1) {
            AdInfoList requestList = (AdInfoList) object;
            if (requestList != null) {
                List<AdInfo> list = requestList.getAdList();
                if (list != null && list.size() > 0) {

                    AdInfo adInfo = list.get(0);
                    if (null != adInfo) {
                        int adId = adInfo.getAdId();
                        advId = adId;
                        // Stamps the ad with its stat flag and the current time before the record
                        // update below.
                        adInfo.setStatFlag(SyrerioAdvStat.getAdFlag(adId));
                        adInfo.setStatStartTime(System.currentTimeMillis());
                        
                        int timeLength = adInfo.getPlayTimes();
                        url = adInfo.getPromotionWebViewUrl();//橫幅廣告

                        // 更新广告记录
                        SyrerioAdvRecorder.getInstance(mPlayerContext).updateAdvRecord(adId, timeLength);
                        
                    }
                }
            }
        }
    	
    	if(mOnSyrerioAdvListener != null) {
    		mOnSyrerioAdvListener.showPlayerBanner(advId, url);
        }
    }
}
