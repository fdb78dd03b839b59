/*
 * Builds ad statistics URLs for four report types, numbered /1 to /4 under a shared base, and
 * sends each one as a fire-and-forget HTTP request. Every URL ends with the common user and device
 * parameters from getStatCookie. Only the completion report adds a sign parameter, an MD5 over its
 * sorted query parameters plus a fixed key. advStat runs each request on its own new thread, so
 * callers never block and never learn the outcome.
 */
package com.syrerio.vgtv.fin.common.adv;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public final class SyrerioAdvStat {
    private static final String TAG = "SyrerioAdvStat";
    
    /**
     * Appended as the final key=... pair of the signed string; the receiver has to use the same
     * value to check sign.
     */
    private static final String MD5_CODE = "YOUR_SIGN_KEY";
    
    /**
     * Request report under /1. adId is sent as tid and plc as adid; url goes into adflag as given,
     * so any escaping is up to the caller.
     */
    public static final void AdvRequestStat(int adId, int plc, String url, long videoId, int videoIdx) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Globals.gLakanAdvStatUrl);
        buffer.append("/1?");
        buffer.append("tid=");//节目组
        buffer.append(adId);
        buffer.append("&adid=");
        buffer.append(plc);
        buffer.append("&adflag=");
        buffer.append(url);
        buffer.append("&videoid=");
        buffer.append(videoId);
        buffer.append("&idx=");//集id
        buffer.append(videoIdx);
        buffer.append(getStatCookie());
        
        advStat(buffer.toString());
    }
    
    /**
     * Display report under /2, with the same tid and adid mapping; here the video id goes under
     * vid and adflag comes after idx.
     */
    public static final void AdvDisplayStat(int adId, int plc, long videoId,
            int videoIdx, long posId, String url) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Globals.gLakanAdvStatUrl);
        buffer.append("/2?");
        buffer.append("tid=");
        buffer.append(adId);
        buffer.append("&adid=");
        buffer.append(plc);
        buffer.append("&vid=");
        buffer.append(videoId);
        buffer.append("&idx=");
        buffer.append(videoIdx);
        buffer.append("&adflag=");
        buffer.append(url);
        buffer.append(getStatCookie());
        
        advStat(buffer.toString());
    }
    
    /**
     * Event report under /4: posId goes out as plc, url as url and type as adflag, all appended as
     * given.
     */
    public static final void AdvEventStat(int adId, int plc, long posId, String url, String type) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Globals.gLakanAdvStatUrl);
        buffer.append("/4?");
        buffer.append("tid=");
        buffer.append(adId);
        buffer.append("&adid=");
        buffer.append(plc);
        buffer.append("&plc=");
        buffer.append(posId);
        buffer.append("&url=");
        buffer.append(url);
        buffer.append("&adflag=");
        buffer.append(type);
        buffer.append(getStatCookie());
        
        advStat(buffer.toString());
    }
    
    /**
     * 播放完成
     * 
     * @param AdId--tid
     * @param plc--adId
     * @param videoId--视频id
     * @param videoIdx--第几集
     */
    public static final void reportAdvComplete(int AdId, int plc, long videoId,int videoIdx) {
        // A zero id sends nothing.
        if (AdId != 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(Globals.gLakanAdvStatUrl);
            buffer.append("/3?");
            buffer.append("tid=");
            buffer.append(AdId);
            buffer.append("&adId=");
            buffer.append(plc);
            buffer.append("&vid=");
            buffer.append(videoId);
            buffer.append("&idx=");
            buffer.append(videoIdx);
            buffer.append("&isVip=");
            buffer.append(Utils.getUserType());
            buffer.append(getStatCookie());
            
            // The sign is hashed from the finished query, common parameters included, and appended
            // last so it is not part of its own hash.
            String strUrl = buffer.toString() + "&sign=" + getMd5Code(buffer.toString());
            advStat(strUrl);
        }
    }
    
    /**
     * Builds an id of the form userId_millis_adId_rand. nextInt(9000) yields 0 to 8999, so rand
     * runs from 1000 to 9999 and always has four digits; a draw of 123 gives 1123.
     */
    public static final String getAdFlag(int adId) {
        String result = "";
        long t = System.currentTimeMillis();
        int randId = 1000 + new Random(t).nextInt(9000);
        
        StringBuilder buffer = new StringBuilder();
        buffer.append(Utils.getUserId());
        buffer.append("_");
        // Reads the clock again, so this part can differ slightly from the seed time t.
        buffer.append(System.currentTimeMillis());
        buffer.append("_");
        buffer.append(adId);
        buffer.append("_");
        buffer.append(randId);
        result = buffer.toString();

        return result;
    }
    
    /**
     * Returns an empty string when parsing or hashing throws.
     */
    private static final String getMd5Code(String url) {
        String result = "";
        
        try {
            Uri uri = Uri.parse(url);
            
            String strParams = "";
            
            // getQueryParameterNames gives decoded names and getQueryParameter the first decoded
            // value, so signing uses decoded values and ignores repeats of a name.
            Set<String> paramNames = uri.getQueryParameterNames();
            
            if (paramNames != null) {
                // Names sort by char code, so adId comes before appv; each pair ends with &, which
                // the key pair then follows.
                TreeSet<String> treeSet = new TreeSet<String>(paramNames);
                if (treeSet != null) {
                    for (String key : treeSet) {
                        strParams += key + "=" + uri.getQueryParameter(key) + "&";
                    }
                    Log.d(TAG, "getMd5Code " + "strParams=" + strParams);
                    strParams += "key=" + MD5_CODE;
                    
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    // getBytes uses the platform default charset.
                    md.update(strParams.getBytes());
                    
                    byte[] bytes = md.digest();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < bytes.length; i++) {
                        int v = bytes[i];
                        // Maps the signed byte into 0 to 255: a byte of -1 becomes 255 and prints
                        // as ff.
                        if (v < 0) {
                            v += 256;
                        }
                        // Pads values below 16 to two hex digits, so 10 prints as 0a; the result
                        // is 32 lowercase hex characters.
                        if (v < 16) {
                            buffer.append("0");
                        }
                        buffer.append(Integer.toHexString(v));
                    }
                    result = buffer.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Starts with &, so it must follow at least one existing parameter; site is always 11, and
     * only the device model is URI-encoded.
     */
    private static final String getStatCookie() {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("&uid=");
        buffer.append(Utils.getUserId());
        buffer.append("&time=");
        buffer.append(System.currentTimeMillis());
        buffer.append("&appv=");
        buffer.append(Globals.gVersionName);
        buffer.append("&w=");
        buffer.append(Globals.gScreenWidth);
        buffer.append("&h=");
        buffer.append(Globals.gScreenHeight);
        buffer.append("&enid=");
        buffer.append(Globals.gEntranceId);
        buffer.append("&plat=");
        buffer.append(Globals.gVogueCkPlatform);
        buffer.append("&site=11");
        buffer.append("&sysv=");
        buffer.append(Build.VERSION.RELEASE);
        buffer.append("&ua=");
        buffer.append(Uri.encode(Build.MODEL));
        buffer.append("&did=");
        buffer.append(Globals.gMacAddress);
        
        return buffer.toString();
    }
    
    /**
     * Starts one new thread per report, with no queue or retry; any failure is only logged.
     */
    private static void advStat(final String strUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(strUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    // Connect attempts give up after one second.
                    conn.setConnectTimeout(1000);
                    try {
                        conn.connect();
                        // getResponseCode sends the GET and waits for the status line; the body is
                        // never read.
                        Log.i(TAG, "advStat: response=" + conn.getResponseCode() + ", url=" + url);
                    } finally {
                        // Disconnects even when reading the status throws.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "advStat error: " + e);
                }
            }
        }).start();
    }
}
