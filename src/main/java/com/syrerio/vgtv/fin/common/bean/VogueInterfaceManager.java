/*
 * Builds request URLs for the content, user and account services and runs JSON requests through
 * SyrerioHttpManager. Each builder joins a base URL from Globals, a path, query parameters and
 * Globals.gCookie, and account URLs also get a sign, an MD5 hex digest made by the private helpers
 * at the end. The request methods hand a URL to a new SyrerioHttpManager, call connect(), and
 * return the outcome as a Handler message or through JsonRequestCallback. Video file lookups retry
 * once over https after a failed plain request. Everything is static, and the user id, cookie and
 * group ids are read afresh on each call, so a URL reflects their values at build time.
 */
package com.syrerio.vgtv.fin.common.bean;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.util.UserInfoManager;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class VogueInterfaceManager {

    /**
     * Log tag for most log calls here, including the sign helpers; the payload log in the isLegal
     * request form uses its own tag.
     */
    private static final String TAG = "VogueInterfaceManager";


    /**
     * Returns SyrerioHttpManager.getCachedJsonFromUrl's result directly on the calling thread,
     * with no Handler or callback involved; a new manager is created for each call.
     */
    public static Object getCachedJsonFromUrl(final String strURL, Class<?> cls) {

        return new SyrerioHttpManager().getCachedJsonFromUrl(strURL, cls);
    }

    /**
     * Runs the request through connect() and posts the result to handler as one message: what is
     * msgWhat, arg1 is 1 on success or 0 on failure, arg2 is the int the listener received, and
     * obj is the payload. With a null handler the request still runs but its result is dropped.
     */
    public static void requestJsonFromUrl(final String strURL, final Handler handler, final int msgWhat) {
        new SyrerioHttpManager(strURL, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (handler != null)
                {
                    // obtainMessage(what, arg1, arg2, obj) folds success into arg1 so receivers
                    // test msg.arg1, and the listener's own int moves to msg.arg2; for example
                    // success=false with a status of 7 gives arg1=0 and arg2=7.
                    Message msg = handler.obtainMessage(msgWhat, success ? 1 : 0, arg1, obj);
                    handler.sendMessage(msg);
                }
            }
        }).connect();
    }

    /**
     * Same message layout as the two-argument form, but packageName is also handed to
     * SyrerioHttpManager and every reply is logged with its URL before dispatch.
     */
    public static void requestJsonFromUrl(final String strURL, String packageName, final Handler handler, final int msgWhat) {
        new SyrerioHttpManager(strURL, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                // Logged at error level for every reply, successful or not, together with the
                // payload text and the URL.
                Log.e(TAG, "success=" + success + "<<<<<status==" + arg1 + "<<<<<<<<<<value==" + obj.toString() + "url==" + strURL);
                if (handler != null)
                {
                    Message msg = handler.obtainMessage(msgWhat, success ? 1 : 0, arg1, obj);
                    handler.sendMessage(msg);
                }
            }
        }).connect();
    }

    /**
     * Same contract as the package form, with isLegal passed to the SyrerioHttpManager
     * constructor; here the payload is logged only when a handler is present.
     */
    public static void requestJsonFromUrl(final String strURL, String packageName, final Handler handler, final int msgWhat, boolean isLegal) {
        new SyrerioHttpManager(strURL, isLegal, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (handler != null) {
                    Log.i("netutil-----", "返回的数据---" + obj.toString());
                    Message msg = handler.obtainMessage(msgWhat, success ? 1 : 0, arg1, obj);
                    handler.sendMessage(msg);
                }
            }
        }).connect();
    }

    /**
     * Callback form for callers without a Handler: it receives the success flag and the payload,
     * while the status int the listener gets is not passed on.
     */
    public static interface JsonRequestCallback {
        void onJsonResult(boolean success, Object value);
    }

    /**
     * The callback is invoked straight from the listener, so it runs on whatever thread
     * SyrerioHttpManager reports on, unlike the Handler forms, which deliver on the handler's
     * thread.
     */
    public static void requestJsonFromUrl(final String strURL, String packageName, final JsonRequestCallback callback) {
        new SyrerioHttpManager(strURL, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (callback != null)
                    callback.onJsonResult(success, obj);
            }
        }).connect();
    }

    /**
     * Like the callback form, but SyrerioHttpManager is also given cls to build the result as; the
     * trailing false is passed through unchanged, as in the two advert request methods below.
     */
    public static void requestJsonClassFromUrl(final String strURL, String packageName, Class<?> cls, final JsonRequestCallback callback) {
        new SyrerioHttpManager(strURL, cls, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (callback != null)
                    callback.onJsonResult(success, obj);
            }
        }, false).connect();
    }

    /**
     * Handler form that passes cls and packageName; the message carries the same what, arg1, arg2
     * and obj layout as requestJsonFromUrl.
     */
    public static void requestAdvJsonFromUrlWithHeader(final String strURL, Class<?> cls, String packageName, final Handler handler, final int msgWhat) {
        new SyrerioHttpManager(strURL, cls, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (handler != null)
                {
                    Message msg = handler.obtainMessage(msgWhat, success ? 1 : 0, arg1, obj);
                    handler.sendMessage(msg);
                }
            }
        }, false).connect();
    }

    /**
     * Same as requestAdvJsonFromUrlWithHeader without a packageName, using the constructor that
     * takes URL, class, listener and the false flag.
     */
    public static void requestAdvJsonFromUrl(final String strURL, Class<?> cls, final Handler handler, final int msgWhat) {
        new SyrerioHttpManager(strURL, cls, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (handler != null)
                {
                    Message msg = handler.obtainMessage(msgWhat, success ? 1 : 0, arg1, obj);
                    handler.sendMessage(msg);
                }
            }
        }, false).connect();
    }

    /**
     * First stage of a two-stage lookup of a video's playable files. The URL is built for plain
     * transport; on success the message goes out with arg1=1, and on failure a stat event is sent
     * and queryVideoFileWithHttps takes over and posts the final message itself. With a non-null
     * handler the caller therefore gets one message per call under the same msgWhat either way.
     */
    public static void queryVideoFile(final long videoId, final int videoIdx, String packageName, final Handler handler, final int msgWhat) {
        final String strURL = getQueryVideoFileUrl(videoId, videoIdx);
        Log.d(TAG, "queryVideoFile: url=" + strURL);
        new SyrerioHttpManager(strURL, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                // The stat report and the https fallback both sit inside this null check, so with
                // no handler a failure is neither reported nor retried.
                if (handler != null) {
                    if (success) {
                        Message msg = handler.obtainMessage(msgWhat, 1, arg1, obj);
                        handler.sendMessage(msg);
                    } else {
                        // plain http failed: report it and retry over https
                        UserBehaviorStatUtils.sendPlayerUrlRequestErrorStatData(videoId, videoIdx, 2, "http", Utils.getHostIpAdds(strURL));
                        // The retry reuses handler and msgWhat, so the receiver cannot tell from
                        // the message which transport produced the result.
                        queryVideoFileWithHttps(videoId, videoIdx, packageName, handler, msgWhat);
                    }
                }
            }
        }).connect();
    }

    /**
     * Second stage of the lookup, also callable on its own. It asks getQueryVideoFileUrl for the
     * https form and reports the outcome to UserBehaviorStatUtils in both branches, with 1 on
     * success and 2 on failure, along with "https" and the host taken from the URL by
     * Utils.getHostIpAdds.
     */
    public static void queryVideoFileWithHttps(final long videoId, final int videoIdx, String packageName, final Handler handler, final int msgWhat) {
        final String strURL = getQueryVideoFileUrl(videoId, videoIdx, true);
        Log.d(TAG, "queryVideoFileWithHttps: url=" + strURL);
        new SyrerioHttpManager(strURL, packageName, new SyrerioHttpManager.OnHttpResultListener() {
            public void onResult(boolean success, int arg1, Object obj) {
                if (handler != null) {
                    if (success) {
                        UserBehaviorStatUtils.sendPlayerUrlRequestErrorStatData(videoId, videoIdx, 1, "https", Utils.getHostIpAdds(strURL));
                        Message msg = handler.obtainMessage(msgWhat, 1, arg1, obj);
                        handler.sendMessage(msg);
                    } else {
                        UserBehaviorStatUtils.sendPlayerUrlRequestErrorStatData(videoId, videoIdx, 2, "https", Utils.getHostIpAdds(strURL));
                        // No further retry happens here: a failure ends the chain with arg1=0 and
                        // obj as the listener gave it.
                        handler.sendMessage(handler.obtainMessage(msgWhat, 0, arg1, obj));
                    }

                }
            }
        }).connect();
    }


    /**
     * Numeric ids are appended by plain concatenation; Globals.gCookie is added as is, with no
     * separator from this method, so it has to carry its own leading ampersand to form a separate
     * parameter.
     */
    public final static String getVideoDetailsUrl(long videoId, int idx) {
        return Globals.gVogueContentUrl
                + "/content/getVideoDetail?videoId=" + videoId + "&idx=" + idx + "&userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }

    /**
     * Plain-transport form; delegating with isHttps=false means both transports share one query
     * string.
     */
    public final static String getQueryVideoFileUrl(long videoId, int idx) {
        return getQueryVideoFileUrl(videoId, idx, false);
    }
    /**
     * Only the base URL passes through Utils.convertHost with the flag; the rest does not depend
     * on it, so the https retry asks for the same video, episode index and user.
     */
    public final static String getQueryVideoFileUrl(long videoId, int idx, boolean isHttps) {
        // videoId=&idx=&userId=
        return Utils.convertHost(isHttps, Globals.gVogueContentUrl)
                + "/content/queryVideoFiles?videoId=" + videoId + "&idx=" + idx + "&userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }

    /**
     * Reads whether the current user has collected episode idx of the video; the user id comes
     * from Utils.getUserId() at build time.
     */
    public final static String getCollectStatusUrl(long videoId, int idx) {
        // videoId=&idx=&userId=
        return Globals.gVogueUserUrl
                + "/user/getCollectStatus?videoId=" + videoId + "&idx=" + idx + "&userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }

    /**
     * Collect action for the current user; type is passed through as given and is not checked
     * here.
     */
    public final static String getCollectUrl(long videoId, int idx, int type) {
        // videoId=&idx=&type=&userId=
        return Globals.gVogueUserUrl
                + "/user/collect?videoId=" + videoId + "&idx=" + idx + "&type=" + type + "&userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }

    /**
     * Configuration URL for a caller without a user: userId is fixed at -1 and the sign comes from
     * getConfigureCookieMd5, which hashes the same -1, so query and sign agree.
     */
    public final static String getSystemConfigurationUrl() {
        return "http://system.vendor.example/system/systemConfiguration?userId=" + -1
                + Globals.gCookie
                + "&sign=" + getConfigureCookieMd5()
                ;
    }
    /**
     * Same endpoint with a given userId placed in the query; the sign is produced by getCookieMd5.
     */
    public final static String getSystemConfigurationUrl(long userId) {
        return "http://system.vendor.example/system/systemConfiguration?userId=" + userId
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * Account URLs ending in "&sign=" + getCookieMd5() sign only the cookie-for-MD5 string, the
     * current user id and the version code, not their own query parameters; getSendSmsCodeUrl is
     * the builder that signs its own query instead.
     */
    public final static String getAutoRegisterUrl() {
        return Globals.gVogueAccountUrl + "/account/autoRegister?userId=" + Utils.getUserId()
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }


    /**
     * Mobile and password are URL-encoded as UTF-8, so a space becomes '+' and '@' becomes "%40";
     * the checked exception goes to the caller rather than being caught as in getLoginUrl.
     */
    public final static String getUserLoginUrl(String mobile, String password) throws UnsupportedEncodingException {
        String urlMobile = URLEncoder.encode(mobile, "utf-8");

        return Globals.gVogueAccountUrl
                + "/account/login?userId=" + Utils.getUserId()
                + "&mobile=" + urlMobile
                + "&password=" + URLEncoder.encode(password, "utf-8")
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * Only the mobile number is encoded; the rest of the query is built from ids, the cookie and
     * the sign.
     */
    public final static String getValidatePhoneNumUrl(String mobile) throws UnsupportedEncodingException {
        String urlMobile = URLEncoder.encode(mobile, "utf-8");

        return Globals.gVogueAccountUrl
                + "/account/validatePhoneNum.action?userId=" + Utils.getUserId()
                + "&mobile=" + urlMobile
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * UserInfoManager.gUuid is appended without encoding, so its value goes into the URL exactly
     * as held.
     */
    public final static String getVerifyUuidUrl() {
        return Globals.gVogueAccountUrl
                + "/account/verifyUUID.action?userId=" + Utils.getUserId()
                + "&uuid=" + UserInfoManager.gUuid
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }


    /**
     * Logout carries only the user id, cookie and the cookie-based sign.
     */
    public final static String getUserLogoutUrl() {
        return Globals.gVogueAccountUrl
                + "/account/logout.action?userId=" + Utils.getUserId()
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * Same shape and encoding as the login URL, sent to the password change path.
     */
    public final static String getUserChangePasswordUrl(String mobile, String password) throws UnsupportedEncodingException {
        String urlMobile = URLEncoder.encode(mobile, "utf-8");

        return Globals.gVogueAccountUrl
                + "/account/modifyPassword?userId=" + Utils.getUserId()
                + "&mobile=" + urlMobile
                + "&password=" + URLEncoder.encode(password, "utf-8")
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * smsCode is appended without encoding, unlike mobile and password, so it must already be
     * URL-safe text such as digits.
     */
    public final static String getUserRegisterUrl(String mobile, String password, String smsCode) throws UnsupportedEncodingException {
        String urlMobile = URLEncoder.encode(mobile, "utf-8");

        return Globals.gVogueAccountUrl
                + "/account/register?userId=" + Utils.getUserId()
                + "&mobile=" + urlMobile
                + "&password=" + URLEncoder.encode(password, "utf-8")
                + "&code=" + smsCode
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * Builds the full URL, cookie parameters included, and hands it to
     * getParamsOrderedAndSignedUrl, which sorts the query and appends an MD5 over it.
     * getTvSendSmsCodeUrl builds the same URL but catches failures and returns null.
     */
    public final static String getSendSmsCodeUrl(String mobile) throws UnsupportedEncodingException {
        String urlMobile = URLEncoder.encode(mobile, "utf-8");

        return getParamsOrderedAndSignedUrl(
                Globals.gVogueAccountUrl
                        + "/account/getMobileCheckCode?userId=" + Utils.getUserId()
                        + "&mobile=" + urlMobile
                        + Globals.gCookie
        );
    }

    /**
     * smsCode goes in raw while the mobile is UTF-8 encoded; the sign is the cookie-based one.
     */
    public final static String getValidateSmsCodeUrl(String mobile, String smsCode) throws UnsupportedEncodingException {
        String urlMobile = URLEncoder.encode(mobile, "utf-8");

        return Globals.gVogueAccountUrl
                + "/account/validateCheckCode?userId=" + Utils.getUserId()
                + "&mobile=" + urlMobile
                + "&code=" + smsCode
                + Globals.gCookie
                + "&sign=" + getCookieMd5()
                ;
    }

    /**
     * arType is sent under the parameter name arId, with no userId and no sign.
     */
    public final static String getArAudioContent(int arType) {
        return Globals.gVogueContentUrl
                + "/content/getArAudioContent.action?arId=" + arType
                + Globals.gCookie;
    }

    /**
     * Produces the same URL as getServiceAgreement.
     */
    public final static String getServiceHtmlUrl() {
        return Globals.gVogueContentUrl + "/content/getServiceHtml?userId=" + Utils.getUserId()
                + Globals.gCookie;
    }

    /**
     * Episode list for a video; no idx is sent, only the video id and current user.
     */
    public final static String getVideoEpisodeListUrl(long videoId) {
        return Globals.gVogueContentUrl
                + "/content/getVideoEpisodeList?userId=" + Utils.getUserId() + "&videoId=" + videoId
                + Globals.gCookie
                ;
    }
    /**
     * Recommendations relative to episode idx of the video.
     */
    public final static String getRecommendListUrl(long videoId, int idx) {
        return Globals.gVogueContentUrl
                + "/content/getRecommendList?userId=" + Utils.getUserId() + "&videoId=" + videoId + "&idx=" + idx
                + Globals.gCookie
                ;
    }

    /**
     * Home page data is keyed by Globals.pageGroupId and carries no userId; getVrHomeDataUrl is
     * the same request with Globals.vrGroupId.
     */
    public final static String getHomeDataUrl() {
        return Globals.gVogueContentUrl + "/content/getIndexPagePath?" + "pageGroupId="+Globals.pageGroupId
                + Globals.gCookie
                ;
    }

    /**
     * Server time request, keyed only by the current user id and the cookie.
     */
    public final static String getServerTimeUrl() {
        return Globals.gVogueUserUrl + "/user/getTime.action?userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }

    /**
     * records is appended without encoding, so callers pass text that is already URL-safe.
     */
    public final static String getRecordsSyncUrl(String records) {
        return Globals.gVogueUserUrl + "/user/saveRecord?userId=" + Utils.getUserId() + "&records=" + records
                + Globals.gCookie
                ;
    }

    /**
     * Viewing history for the current user; the VR list uses the same path with isVR=1 and the VR
     * group id.
     */
    public final static String getRecordsUrl() {
        return Globals.gVogueUserUrl + "/user/queryRecordList?userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }

    /**
     * Clears the current user's history; the user id is read from Utils.getUserId() when the URL
     * is built.
     */
    public final static String getClearRecordsUrl() {
        return Globals.gVogueUserUrl + "/user/cleanUserRecord?userId=" + Utils.getUserId()
                + Globals.gCookie
                ;
    }


    /**
     * type is passed through unchecked, next to the current user id.
     */
    public final static String getTvFeedbackUrl(int type) {
        return Globals.gVogueUserUrl + "/user/faultReports.action?userId=" + Utils.getUserId()+ "&type=" + type
                + Globals.gCookie
                ;
    }


    /**
     * pageId and updateTime are appended raw; callers must supply URL-safe values.
     */
    public final static String getHomeUpdata(String pageId, String updateTime) {
        return Globals.gVogueContentUrl
                + "/content/pullPage" + "?pageId=" + pageId + "&updateTime=" + updateTime
                + Globals.gCookie
                ;
    }

    /**
     * Only "?" precedes Globals.gCookie, so the query holds the cookie parameters and nothing
     * else.
     */
    public final static String getSearchWord() {
        return Globals.gVogueContentUrl
                + "/content/hotSearchOne" + "?" //热词
                + Globals.gCookie;
    }
    /**
     * Keyed by Globals.pageGroupId with no userId; getHotSearchRankUrl requests the same path with
     * the user id added.
     */
    public final static String getSearchList() {
        return Globals.gVogueContentUrl
                + "/content/hotSearchList" + "?" + "pageGroupId="+Globals.pageGroupId //热词
                +Globals.gCookie;
    }
    /**
     * Cookie-only query like getSearchWord; getHotSearchAllUrl is the variant with a user id.
     */
    public final static String getHotSearch() {
        return Globals.gVogueContentUrl
                + "/content/hotSearchAll" + "?"
                + Globals.gCookie;
    }
    /**
     * Same path as getTvPromotionListUrl but without the user id.
     */
    public final static String getExtension() {
        return Globals.gVogueContentUrl
                + "/content/popularizeWords.action" + "?"
                + Globals.gCookie;
    }
    /**
     * Uri.encode percent-encodes the keyword, writing a space as "%20" and non-ASCII characters as
     * UTF-8 escapes.
     */
    public final static String getSearch(String str) {
        return Globals.gVogueContentUrl
                + "/content/columnSearch"+ "?"+ "pageGroupId="+Globals.pageGroupId+ "&keyword="+Uri.encode(str)
                + Globals.gCookie;
    }


    /**
     * Cookie-only query on the user service.
     */
    public final static String getFeedbackUrl() {
        return Globals.gVogueUserUrl
                + "/user/feedbackPath.action"
                + "?"
                + Globals.gCookie;
    }

    /**
     * Account check that carries the current user id and cookie but no sign.
     */
    public final static String getWeiXinUserInfoUrl() {
        return Globals.gVogueAccountUrl
                + "/account/checkWeiXinLogin?userId="
                + Utils.getUserId()
                + Globals.gCookie;
    }


    /**
     * Unsigned account request keyed by the current user id.
     */
    public final static String getUserLocalUrl() {
        return Globals.gVogueAccountUrl
                + "/account/getUserLocal.action?userId="
                + Utils.getUserId()
                + Globals.gCookie;
    }

    /**
     * Same shape as getUserLocalUrl on a different path, also unsigned.
     */
    public final static String getUserInfoUrl() {
        return Globals.gVogueAccountUrl
                + "/account/getWXUserInfo.action?userId="
                + Utils.getUserId()
                + Globals.gCookie;
    }


    /**
     * No-argument overload: it only fetches a login URL for the current user, unlike the encoding
     * overload that takes mobile and password.
     */
    public final static String getUserLoginUrl() {
        return Globals.gVogueAccountUrl + "/account/getLoginUrl?userId="
                + Utils.getUserId()
                + Globals.gCookie;
    }


    /**
     * Two login modes share one URL shape: with isPassLogin true the password goes to the login
     * path as "password", otherwise the same argument is sent to the code login path as "code".
     * Any exception, including a null username or password rejected by URLEncoder, is logged and
     * null is returned, so callers must check for null.
     */
    public final static String getLoginUrl(String username, String password,
                                              boolean isPassLogin) {
        String result = null;

        try {
            String strName = URLEncoder.encode(username, "utf-8");
            String strPassword = URLEncoder.encode(password, "utf-8");

            // Replaced in both branches; the empty start only matters if an exception is thrown
            // first, and then result stays null anyway.
            String strUrl = "";
            if (isPassLogin) {
                // /account/login
                strUrl = Globals.gVogueAccountUrl
                        + "/account/login?userId=" + Utils.getUserId()
                        + "&mobile=" + strName
                        + "&password=" + strPassword
                        + Globals.gCookie
                        + "&sign=" + getCookieMd5()
                ;
            } else {
                // /account/vCodeLogin
                strUrl = Globals.gVogueAccountUrl
                        + "/account/vCodeLogin.action?userId=" + Utils.getUserId()
                        + "&mobile=" + strName
                        + "&code=" + strPassword
                        + Globals.gCookie
                        + "&sign=" + getCookieMd5()
                ;
            }

            result = strUrl;
        } catch (Exception e) {
            Log.e(TAG, "getLoginUrl error: " + e);
        }

        return result;
    }

    public final static String getServiceAgreement() {
        return Globals.gVogueContentUrl
                + "/content/getServiceHtml?userId=" + Utils.getUserId()
                + Globals.gCookie;
    }

    /**
     * Marks episode idx of a video as watched by the current user.
     */
    public final static String getUserWatchedVideoUrl(long videoId, int idx) {
        return Globals.gVogueUserUrl
                + "/user/userWatchedVideo.action?userId=" + Utils.getUserId() + "&videoId=" + videoId + "&idx=" + idx
                + Globals.gCookie;
    }

    /**
     * Collection list for the current user; getVrStoreListUrl asks the same path with videoType=1
     * and the VR group id.
     */
    public final static String getCollectionListUrl() {
        return Globals.gVogueUserUrl
                + "/user/getCollectList?userId=" + Utils.getUserId()
                + Globals.gCookie;
    }
    /**
     * Same URL and signing as getSendSmsCodeUrl, but failures are caught and logged and null is
     * returned instead of throwing.
     */
    public final static String getTvSendSmsCodeUrl(String mobile) {
        String result = null;

        try {
            String strName = URLEncoder.encode(mobile, "utf-8");

            String strParam = Globals.gVogueAccountUrl
                    + "/account/getMobileCheckCode?userId=" + Utils.getUserId()
                    + "&mobile=" + strName
                    + Globals.gCookie;

            // The signature covers every parameter in strParam, the cookie parameters included, in
            // sorted order.
            result = getParamsOrderedAndSignedUrl(strParam);
        } catch (Exception e) {
            Log.e(TAG, "getSendSmsCodeUrl error: " + e);
        }

        return result;
    }

    /**
     * tagIds is appended raw, so a list of ids must already be in URL-safe form.
     */
    public final static String getHomeNavigationBarSearchUrl(String tagIds) {
        String homeNavigationBarSearchUrl = Globals.gVogueContentUrl
                + "/content/navigationBarSearch?tagIds=" + tagIds + "&userId="
                + Utils.getUserId()
                + Globals.gCookie;

        return homeNavigationBarSearchUrl;
    }

    /**
     * The user-id form of getHotSearch.
     */
    public final static String getHotSearchAllUrl() {
        String hotSearchAllUrl = Globals.gVogueContentUrl
                + "/content/hotSearchAll?userId=" + Utils.getUserId()
                + Globals.gCookie;

        return hotSearchAllUrl;
    }

    /**
     * The user-id form of getSearchWord.
     */
    public final static String getSearchKeywordUrl() {
        String searchKeywordUrl = Globals.gVogueContentUrl
                + "/content/hotSearchOne?userId=" + Utils.getUserId()
                + Globals.gCookie;

        return searchKeywordUrl;
    }

    /**
     * Keyed by both Globals.pageGroupId and the current user.
     */
    public final static String getHotSearchRankUrl() {
        String hotSearchRankUrl = Globals.gVogueContentUrl
                + "/content/hotSearchList?"
                + "pageGroupId=" + Globals.pageGroupId
                + "&userId=" + Utils.getUserId()
                + Globals.gCookie;

        return hotSearchRankUrl;
    }

    /**
     * Same as getSearch with the user id added after the encoded keyword.
     */
    public final static String getColumnSearchUrl(String keyword) {
        String columnSearchUrl = Globals.gVogueContentUrl
                + "/content/columnSearch?"
                + "pageGroupId="
                + Globals.pageGroupId
                + "&keyword=" + Uri.encode(keyword)
                + "&userId="
                + Utils.getUserId()
                + Globals.gCookie;

        return columnSearchUrl;
    }

    /**
     * Keyword is percent-encoded by Uri.encode before being sent with the current user id.
     */
    public final static String getSearchAssociation(String keyword) {
        String searchAssociationUrl = Globals.gVogueContentUrl
                + "/content/searchForEpName.action"
                + "?keyword=" + Uri.encode(keyword)
                + "&userId="
                + Utils.getUserId()
                + Globals.gCookie;

        return searchAssociationUrl;
    }

    /**
     * The user-id form of getExtension.
     */
    public final static String getTvPromotionListUrl() {

        return Globals.gVogueContentUrl
                + "/content/popularizeWords.action"
                 + "?userId="
                + Utils.getUserId()
                + Globals.gCookie;
    }

    /**
     * param goes in raw as tagIds, with no user id, unlike getHomeNavigationBarSearchUrl.
     */
    public final static String getNavSearchInterFace(String param) {

        return Globals.gVogueContentUrl
                + "/content/navigationBarSearch?tagIds="+param
                + Globals.gCookie;
    }


    /**
     * VR history: isVR=1 and Globals.vrGroupId mark the request as VR, on the same path as
     * getRecordsUrl.
     */
    public static String getVrRecentBrowseUrl() {
        return Globals.gVogueUserUrl
                + "/user/queryRecordList?userId="+ Utils.getUserId()+"&isVR=1&pageGroupId=" + Globals.vrGroupId
                + Globals.gCookie;
    }


    /**
     * VR form of getRecordsSyncUrl; records is appended raw after the VR markers.
     */
    public static String savePlayVideoSaveRecord(String records) {
        return Globals.gVogueUserUrl
                + "/user/saveRecord?userId="+ Utils.getUserId()+"&isVR=1&pageGroupId=" + Globals.vrGroupId + "&records=" + records
                +Globals.gCookie;
    }


    //删除vr观看记录
    public static String deleteWatchedVideoCell(int videoId,int idx) {
        // Removes one episode from the VR history, identified by videoId and idx, for the current
        // user.
        return Globals.gVogueUserUrl
                + "/user/deleteUserRecord?userId="+ Utils.getUserId()+"&isVR=1&pageGroupId=" + Globals.vrGroupId + "&videoId="+videoId+"&idx="+idx
                + Globals.gCookie;
    }



    /**
     * Newest VR items for the VR group and current user.
     */
    public static String getVrNewestUrl() {
        return Globals.gVogueContentUrl
                + "/content/getNewListForVR.action?pageGroupId=" + Globals.vrGroupId  + "&userId="+Utils.getUserId()
                +Globals.gCookie;
    }


    /**
     * Hot VR items; same parameters as the newest list.
     */
    public static String getVrHotUrl() {
        return Globals.gVogueContentUrl
                + "/content/getHotListForVR.action?pageGroupId=" + Globals.vrGroupId + "&userId="+Utils.getUserId()
                +Globals.gCookie;
    }

    /**
     * videoType=1 with the VR group id selects the VR collection.
     */
    public static String getVrStoreListUrl() {
        return Globals.gVogueUserUrl
                + "/user/getCollectList?userId=" + Utils.getUserId() + "&videoType=1"+"&pageGroupId="+Globals.vrGroupId
                + Globals.gCookie;
    }

    /**
     * Page size and page number are fixed, so this always requests the first page of 20 items.
     */
    public static String getVrAllListUrl() {
        return Globals.gVogueContentUrl
                + "/content/getAllListForVR.action?userId=" + Utils.getUserId() + "&videoType=1"+"&pageGroupId="+Globals.vrGroupId+"&pageSize=" +20 + "&pageNum="+1
                +Globals.gCookie;
    }

    //语音搜索
    public static String getVrVoiceSearchUrl(String content) {
        // content is percent-encoded by Uri.encode before being sent with the VR markers.
        return Globals.gVogueContentUrl
                + "/content/searchForVideo?userId="+Utils.getUserId()+"&isVR=1"+"&pageGroupId="+Globals.vrGroupId+"&content="+Uri.encode(content)
                +Globals.gCookie;
    }

    //获取vr上一个影片数据
    public static String getVrLastVideoUrl(long videoId, int idx) {
        // Reads UserInfoManager.gUserId directly rather than through Utils.getUserId(), on the
        // same path as getRecommendListUrl.
        return Globals.gVogueContentUrl + "/content/getRecommendList?userId=" + UserInfoManager.gUserId + "&videoId=" + videoId + "&idx=" + idx+Globals.gCookie;
    }

    //获取vr收藏状态
    public static String getVrStoreStateUrl(int videoId, int idx) {
        // Detail request with videoType=1 and the VR group id; the collect state comes back in the
        // detail reply.
        return Globals.gVogueContentUrl
                + "/content/getVideoDetail?pageGroupId="  +Globals.vrGroupId+"&userId="+Utils.getUserId() + "&videoType=1&videoId=" + videoId + "&idx=" + idx
                + Globals.gCookie;
    }
    //获取vr主页数据
    public static String getVrHomeDataUrl() {
        // Same as getHomeDataUrl with the VR group id in place of Globals.pageGroupId.
        return Globals.gVogueContentUrl + "/content/getIndexPagePath?" + "pageGroupId=" + Globals.vrGroupId
                + Globals.gCookie
                ;
    }

    //vr收藏功能
    public static String vrStoreUrl(int videoId, int idx, int type) {
        // VR form of getCollectUrl; type is passed through unchanged after the VR markers.
        return Globals.gVogueUserUrl
                + "/user/collect?pageGroupId="
                +Globals.vrGroupId+"&userId="+Utils.getUserId() + "&videoType=1&videoId=" + videoId + "&idx=" + idx + "&type=" + type
                +Globals.gCookie;
    }

    /**
     * Like getQueryVideoFileUrl but with int ids, no user id and no host conversion.
     */
    public static String getVideoUrl(int videoId, int idx) {
        return Globals.gVogueContentUrl
                + "/content/queryVideoFiles?videoId=" + videoId + "&idx=" + idx
                +Globals.gCookie;
    }


    /**
     * Detail URL that reads UserInfoManager.gUserId directly, like getVrLastVideoUrl.
     */
    public static String getDramaDetailsUrl(int videoId, int idx) {
        return Globals.gVogueContentUrl
                + "/content/getVideoDetail?userId="+UserInfoManager.gUserId+"&videoId=" + videoId + "&idx=" + idx
                + Globals.gCookie
                ;
    }


    /**
     * Sign used by most account URLs: MD5 over the cookie-for-MD5 string, the current user id and
     * the version code, rendered as 32 lowercase hex characters for the 16 digest bytes.
     * getBytes() uses the platform default charset. On any exception it logs and returns "", so
     * the URL ends in "&sign=" with an empty value.
     */
    private final static String getCookieMd5() {
        String result = "";

        // gCookieForMd5 + "&userId=" + getUserId() + "&version=" + gVersionCode;
        try {
            String strParams = Globals.gCookieForMd5 + "&userId=" + Utils.getUserId() + "&version=" + Globals.gVersionCode;
            Log.d(TAG, "getCookieMd5: strParams=" + strParams);

            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(strParams.getBytes());
            byte[] arrayOfByte = localMessageDigest.digest();
            StringBuffer localStringBuffer = new StringBuffer();
            // Each byte is widened to int with its sign, so negatives get 256 added, and values
            // below 16 get a leading zero; for example byte -11 becomes 245, written "f5", and
            // byte 7 is written "07".
            for (int i = 0; i <= (arrayOfByte.length - 1); i++) {
                int j = arrayOfByte[i];
                if (j < 0)
                    j += 256;
                if (j < 16)
                    localStringBuffer.append("0");
                localStringBuffer.append(Integer
                        .toHexString(j));
            }

            result = localStringBuffer.toString();
            Log.d(TAG, "getCookieMd5: sign=" + result);
        } catch (Exception e) {
            Log.e(TAG, "getCookieMd5 error: " + e);
        }

        return result;
    }


    /**
     * Same steps as getCookieMd5 with the user id pinned to -1 to match
     * getSystemConfigurationUrl(); its log lines reuse the getCookieMd5 labels.
     */
    private final static String getConfigureCookieMd5() {
        String result = "";

        // gCookieForMd5 + "&userId=-1&version=" + gVersionCode;
        try {
            String strParams = Globals.gCookieForMd5 + "&userId=" + -1 + "&version=" + Globals.gVersionCode;
            Log.d(TAG, "getCookieMd5: strParams=" + strParams);

            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(strParams.getBytes());
            byte[] arrayOfByte = localMessageDigest.digest();
            StringBuffer localStringBuffer = new StringBuffer();
            for (int i = 0; i <= (arrayOfByte.length - 1); i++) {
                int j = arrayOfByte[i];
                if (j < 0)
                    j += 256;
                if (j < 16)
                    localStringBuffer.append("0");
                localStringBuffer.append(Integer
                        .toHexString(j));
            }

            result = localStringBuffer.toString();
            Log.d(TAG, "getCookieMd5: sign=" + result);
        } catch (Exception e) {
            Log.e(TAG, "getCookieMd5 error: " + e);
        }

        return result;
    }

    /**
     * Signs a URL over its own query. Parameter names are sorted by TreeSet in natural String
     * order, which is case-sensitive, so "Zed" sorts before "abc", and a repeated name appears
     * once, with getQueryParameter giving its first value. The pairs are joined as key=value with
     * "&" and hashed by getSign; for example "...?userId=7&mobile=139&a=x" is signed as
     * "a=x&mobile=139&userId=7".
     */
    private final static String getParamsOrderedAndSignedUrl(String url) {
        // The suffix is attached up front, so every return path ends with "&sign=", and the digest
        // is added only when a non-empty parameter string was built; an empty url yields just
        // "&sign=".
        String result = url + "&sign=";

        if (!TextUtils.isEmpty(url)) {
            Log.d(TAG, "getParamsOrderedAndSignedUrl: url=" + url);
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String params = "";
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null) {
                    // sign over the query parameters sorted by name
                    TreeSet<String> treeSet = new TreeSet<String>();
                    treeSet.addAll(keys);

                    Iterator iterator = treeSet.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            // The separator is added before the next key is read, and only once
                            // params already holds a pair.
                            if (!TextUtils.isEmpty(params))
                                params += "&";

                            String key = (String) iterator.next();
                            if (TextUtils.isEmpty(key))
                                continue;

                            // getQueryParameter returns the decoded value, so a mobile sent as
                            // "%40" is signed as "@"; the signed text differs from the encoded
                            // query in the URL.
                            String value = uri.getQueryParameter(key);
                            // A parameter without a value is kept as "key=" rather than dropped,
                            // so it still counts toward the signature.
                            if (TextUtils.isEmpty(value))
                                value = "";

                            params += key + "=" + value;
                        }

                        Log.d(TAG, "getParamsOrderedAndSignedUrl: orderedParams=" + params);
                        if (!TextUtils.isEmpty(params)) {
                            result += getSign(params);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the MD5 of params as 32 lowercase hex characters using the same byte loop as the
     * cookie signs; empty input returns "" without hashing, and a digest failure is logged and
     * also gives "".
     */
    private final static String getSign(String params) {
        String sign = "";

        if ( !TextUtils.isEmpty(params) ) {
            try {
                Log.d(TAG, "getSign: unSigned=" + params);

                MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
                localMessageDigest.update(params.getBytes());
                byte[] arrayOfByte = localMessageDigest.digest();
                StringBuffer localStringBuffer = new StringBuffer();
                for (int i = 0; i <= (arrayOfByte.length - 1); i++) {
                    int j = arrayOfByte[i];
                    if (j < 0)
                        j += 256;
                    if (j < 16)
                        localStringBuffer.append("0");
                    localStringBuffer.append(Integer
                            .toHexString(j));
                }

                sign = localStringBuffer.toString();
                Log.d(TAG, "getSign: sign=" + sign);
            } catch (Exception e) {
                Log.e(TAG, "getSign error: " + e);
            }
        }

        return sign;
    }
}
