/*
 * Builds request URLs under Globals.gLakanAdvReportUrl, one getter per ad slot. Every fetch getter
 * writes the same query shape on getVogueItem.action: a template id naming the slot, the caller's
 * count and exclusion list, then user id, region and VIP type from Utils, with Globals.gCookie
 * appended last. The per-video slots add videoId, and the search slot omits the count. The two
 * configure getters share getAdConfigure, which targets cf.action instead and sends no count. No
 * getter encodes its arguments.
 */
package com.syrerio.vgtv.fin.common.adv;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.Utils;

public class SyrerioAdvUrls {
    
    /**
     * Template ids written into each URL's templateId parameter; each fixed-slot getter below uses
     * one of them.
     */
    public static final int LEKANADV_SPLASH_IMAGE_POSITION = 17;
    public static final int LEKANADV_SEARCH_PROMOTION_POSITION = 32;
    
    public static final int LEKANADV_HOME_FOCUS_POSITION = 12;
    
    public static final int LEKANADV_END_POSITION = 11;
    public static final int LEKANADV_PAUSE_POSITION = 10;
    public static final int LEKANADV_CORNER_POSITION = 9;
    public static final int LEKANADV_PRE_POSITION = 8;
    public static final int LEKANADV_PLAYER_BANNER_POSITION = 7;
    
    /**
     * Generic form in which the caller picks the template id, so passing
     * LEKANADV_HOME_FOCUS_POSITION sends templateId=12; no videoId is sent.
     */
    public static final String getHomePageAdInfoUrl(int position, int maxNum,
            String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        // Globals values are read at call time, so a change to them applies to the next URL built.
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(position);
        // maxNum is sent under the key adId.
        buffer.append("&adId=");
        buffer.append(maxNum);
        // filterId is appended as given; a null becomes the text null, and an empty string sends
        // the key with no value.
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        // gCookie is joined with no separator, so it has to start with & to form separate
        // parameters.
        buffer.append(Globals.gCookie);
        
        return buffer.toString();
    }
    
    /** 启动页图片广告 */
    public static final String getSplashImageAdInfoUrl(int maxNum, String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_SPLASH_IMAGE_POSITION);
        buffer.append("&adId=");
        buffer.append(maxNum);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());

        buffer.append(Globals.gCookie);

        return buffer.toString();
    }
    
    /** 前贴广告 */
    public static final String getPreAdInfoUrl(long videoId, int maxNum, String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_PRE_POSITION);
        buffer.append("&adId=");
        buffer.append(maxNum);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&videoId=");
        buffer.append(videoId);
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);
        
        return buffer.toString();
    }
    
    /** 片尾广告 */
    public static final String getEndAdInfoUrl(long videoId, int maxNum, String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_END_POSITION);
        buffer.append("&adId=");
        buffer.append(maxNum);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&videoId=");
        buffer.append(videoId);
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);

        return buffer.toString();
    }
    
    /** 角标广告 */
    public static final String getCornerAdInfoUrl(long videoId, int maxNum, String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_CORNER_POSITION);
        buffer.append("&adId=");
        buffer.append(maxNum);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&videoId=");
        buffer.append(videoId);
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);
        
        return buffer.toString();
    }
    
    /** 暂停广告 */
    public static final String getPauseAdInfoUrl(long videoId, int maxNum, String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_PAUSE_POSITION);
        buffer.append("&adId=");
        buffer.append(maxNum);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&videoId=");
        buffer.append(videoId);
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);
        
        return buffer.toString();
    }
    
    /** 播放器banner广告 */
    public static final String getPlayerBannerAdInfoUrl(long videoId, int maxNum, String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_PLAYER_BANNER_POSITION);
        buffer.append("&adId=");
        buffer.append(maxNum);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&videoId=");
        buffer.append(videoId);
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);
        
        return buffer.toString();
    }
    
    /** 搜索广告 */
    public static final String getSearchPromotionAdInfoUrl(String filterId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/getVogueItem.action?");
        buffer.append("templateId=");
        buffer.append(LEKANADV_SEARCH_PROMOTION_POSITION);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);
        
        return buffer.toString();
    }
    

    /**
     * end ad configure url
     */
    public static final String getEndAdConfigure(String filterId, long videoId) {
        // Delegates with template 11, the end slot.
        return getAdConfigure(LEKANADV_END_POSITION, filterId, videoId);
    }
    /**
     * corner ad configure url
     */
    public static final String getCornerAdConfigure(String filterId, long videoId) {
        // Delegates with template 9, the corner slot.
        return getAdConfigure(LEKANADV_CORNER_POSITION, filterId, videoId);
    }
    
    /**
     * Shared body for the configure URLs: it sends the same user parameters as the fetch getters
     * but on cf.action, with no count and with videoId always present.
     */
    private static final String getAdConfigure(int adid, String filterId, long videoId) {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(Globals.gLakanAdvReportUrl);
        buffer.append("/apollo/cf.action?");
        buffer.append("templateId=");
        buffer.append(adid);
        buffer.append("&excludeIds=");
        buffer.append(filterId);
        buffer.append("&userId=");
        buffer.append(Utils.getUserId());
        buffer.append("&region=");
        buffer.append(Utils.getUserLocale());
        buffer.append("&videoId=");
        buffer.append(videoId);
        buffer.append("&isvip=");
        buffer.append(Utils.getUserType());
        
        buffer.append(Globals.gCookie);

        return buffer.toString();
    }
    
}
