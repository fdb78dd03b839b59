/*
 * Turns each user action into one statistics event. Every public method names its event and passes
 * its fields to send as alternating key and value arguments; send builds the query and fires it
 * through SyrerioHttpManager. Parameters appear in the URL in argument order, followed by the user
 * id and the cookie text. Nothing is sent while the statistics base URL is empty.
 */
package com.syrerio.vgtv.fin.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

/**
 * User behaviour statistics: each event is one GET on the statistics host,
 * {statistics}/stat?event=<name>&<key>=<value>...<cookie>. The reply is ignored and a failure is
 * not reported again.
 */
public class UserBehaviorStatUtils {

    /**
     * keyValues must alternate key and value. Each value goes through String.valueOf, so a null
     * becomes "null", a boolean becomes "true" or "false", and a long becomes its decimal digits.
     */
    private static void send(String event, Object... keyValues) {
        // Returns before doing any work when no statistics host is set, so events raised then are
        // lost, not queued.
        if (TextUtils.isEmpty(Globals.gVogueStatisticsUrl)) {
            return;
        }
        StringBuilder buffer = new StringBuilder(Globals.gVogueStatisticsUrl);
        // The event name and the keys are appended without encoding; the names passed here are
        // plain letters, so they need none.
        buffer.append("/stat?event=").append(event);
        // The test i + 1 < length keeps whole pairs only. With four arguments, i takes 0 and 2;
        // with three, only i = 0 runs and the last key is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Uri.encode percent-encodes reserved characters, so a keyword "a b" is sent as a%20b,
            // and a URL value has its ':' and '/' escaped.
            buffer.append('&').append(keyValues[i]).append('=').append(Uri.encode(String.valueOf(keyValues[i + 1])));
        }
        // gCookie is appended as is, with no separator added, so its text follows the userId
        // digits directly.
        buffer.append("&userId=").append(Utils.getUserId()).append(Globals.gCookie);
        // Each call makes its own SyrerioHttpManager, so every event is requested separately from
        // the others.
        new SyrerioHttpManager(buffer.toString()).setStatistic().connect();
    }

    public static void sendClickStatData(String tag, int position, int type, long vid, int vidx) {
        // Sends tag, position, type, vid and vidx in that order; a null tag goes out as the text
        // null.
        send("clickStatData", "tag", tag, "position", position, "type", type, "vid", vid, "vidx", vidx);
    }

    public static void sendDetailsEpisodeButtonStat(long vid, int vidx) {
        send("detailsEpisodeButtonStat", "vid", vid, "vidx", vidx);
    }

    public static void sendDetailsEpisodeItemClickStat(long vid, int vidx, boolean themeMode) {
        send("detailsEpisodeItemClickStat", "vid", vid, "vidx", vidx, "themeMode", themeMode);
    }

    public static void sendDetailsEpisodeSelectStat(long vid, int vidx, long selectedVid) {
        send("detailsEpisodeSelectStat", "vid", vid, "vidx", vidx, "selectedVid", selectedVid);
    }

    public static void sendDetailsFullscreenStat(long vid, int vidx) {
        send("detailsFullscreenStat", "vid", vid, "vidx", vidx);
    }

    public static void sendDetailsPageStat(String tag, int playerFlag, int type, int state, long vid, int vidx) {
        // Carries six fields; playerFlag and state are passed through as plain integers with no
        // check.
        send("detailsPageStat", "tag", tag, "playerFlag", playerFlag, "type", type, "state", state, "vid", vid, "vidx", vidx);
    }

    public static void sendDetailSpecialFullscreenStat(long vid, int vidx) {
        send("detailSpecialFullscreenStat", "vid", vid, "vidx", vidx);
    }

    public static void sendHomeMenuStat() {
        // With no fields, the URL holds just the event name plus the userId and cookie suffix.
        send("homeMenuStat");
    }

    public static void sendHomePageOpenStat() {
        send("homePageOpenStat");
    }

    public static void sendJsonErrorStatData(String url) {
        // The whole url is one encoded value, so its own '?', '&' and '=' cannot split into extra
        // parameters.
        send("jsonErrorStatData", "url", url);
    }

    public static void sendOfflinePlaybackStatData(Context context, long vid, int vidx, int bufferingCount, long timePlayed, int state) {
        send("offlinePlaybackStatData", "vid", vid, "vidx", vidx, "bufferingCount", bufferingCount, "timePlayed", timePlayed, "state", state);
    }

    public static void sendPageSwitchStatData(String page, long vid, int vidx) {
        send("pageSwitchStatData", "page", page, "vid", vid, "vidx", vidx);
    }

    public static void sendPlayerCollectStat(boolean collect, long vid, int vidx) {
        // collect goes out as true or false, ahead of vid and vidx.
        send("playerCollectStat", "collect", collect, "vid", vid, "vidx", vidx);
    }

    public static void sendPlayerErrorStatData(long vid, int vidx, int what, int extra) {
        send("playerErrorStatData", "vid", vid, "vidx", vidx, "what", what, "extra", extra);
    }

    public static void sendPlayerPauseButtonStat(long vid, int vidx) {
        send("playerPauseButtonStat", "vid", vid, "vidx", vidx);
    }

    public static void sendPlayerPreparingStatData(long vid, int vidx, long preparingTime, int pageId, String pageName) {
        // pageName is encoded like any other value, so names with spaces or non-ASCII letters
        // arrive intact in the query.
        send("playerPreparingStatData", "vid", vid, "vidx", vidx, "preparingTime", preparingTime, "pageId", pageId, "pageName", pageName);
    }

    public static void sendPlayerStartTimeoutStatData(long vid, int vidx, String url, String ip) {
        // Both url and ip are encoded; a comma-separated ip list, as Utils.getHostIpAdds returns,
        // is sent with its commas escaped as %2C.
        send("playerStartTimeoutStatData", "vid", vid, "vidx", vidx, "url", url, "ip", ip);
    }

    public static void sendPlayerStopStatData(long vid, int vidx, long timePlayed, long timeBuffered, int bufferingCount, int pageId, String pageName) {
        // The longest event: seven fields, sent in the order of the parameters.
        send("playerStopStatData", "vid", vid, "vidx", vidx, "timePlayed", timePlayed, "timeBuffered", timeBuffered, "bufferingCount", bufferingCount, "pageId", pageId, "pageName", pageName);
    }

    public static void sendPlayerUrlRequestErrorStatData(long vid, int vidx, int result, String scheme, String ip) {
        send("playerUrlRequestErrorStatData", "vid", vid, "vidx", vidx, "result", result, "scheme", scheme, "ip", ip);
    }

    public static void sendRequestErrorStatData(String url, int code) {
        send("requestErrorStatData", "url", url, "code", code);
    }

    public static void sendTtsBack() {
        send("ttsBack");
    }

    public static void sendTtsPause() {
        send("ttsPause");
    }

    public static void sendTtsPlay() {
        send("ttsPlay");
    }

    public static void sendTtsStatus(int status) {
        send("ttsStatus", "status", status);
    }

    public static void sendTvDetailsBackClick(boolean themeMode) {
        send("tvDetailsBackClick", "themeMode", themeMode);
    }

    public static void sendTvDetailsCollectStat(long vid, int vidx, boolean themeMode) {
        send("tvDetailsCollectStat", "vid", vid, "vidx", vidx, "themeMode", themeMode);
    }

    public static void sendTvDetailsDisCollectStat(long vid, int vidx) {
        send("tvDetailsDisCollectStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvDetailsQuitFullScree(long vid, int vidx, boolean themeMode) {
        send("tvDetailsQuitFullScree", "vid", vid, "vidx", vidx, "themeMode", themeMode);
    }

    public static void sendTvDetailsRelativeItemClickStat(long vid, int vidx) {
        send("tvDetailsRelativeItemClickStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvDetailsRelativeStat(int column, int row, long vid, int vidx, long relativeVid) {
        // column and row come before vid, so the URL reads column, row, vid, vidx, relativeVid.
        send("tvDetailsRelativeStat", "column", column, "row", row, "vid", vid, "vidx", vidx, "relativeVid", relativeVid);
    }

    public static void sendTvFavorityClearAllStat() {
        send("tvFavorityClearAllStat");
    }

    public static void sendTvFavorityDetailsStat(long vid, int vidx) {
        send("tvFavorityDetailsStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvFavorityPageStat() {
        send("tvFavorityPageStat");
    }

    public static void sendTvFavorityPlayStat(long vid, int vidx) {
        send("tvFavorityPlayStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvFeedbackPageStat() {
        send("tvFeedbackPageStat");
    }

    public static void sendTvFeedbackSubmitStat(int group, int type) {
        // Sends group and then type, both as decimal integers.
        send("tvFeedbackSubmitStat", "group", group, "type", type);
    }

    public static void sendTvHomeCategoryStat(int position, int pageId, String pageName) {
        send("tvHomeCategoryStat", "position", position, "pageId", pageId, "pageName", pageName);
    }

    public static void sendTvHomeFilterButtonClick(boolean folded) {
        send("tvHomeFilterButtonClick", "folded", folded);
    }

    public static void sendTvHomeFilterTagClick(String tag) {
        send("tvHomeFilterTagClick", "tag", tag);
    }

    public static void sendTvHomeFilterVideoClick(long vid, int vidx) {
        send("tvHomeFilterVideoClick", "vid", vid, "vidx", vidx);
    }

    public static void sendTvHomeStartDetailsStat(long vid, int vidx) {
        send("tvHomeStartDetailsStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvLoginPageStat() {
        send("tvLoginPageStat");
    }

    public static void sendTvLoginResultStat(int result, int type) {
        // result and type are raw integers; tvLogoutResultStat sends the same two keys under
        // another event name.
        send("tvLoginResultStat", "result", result, "type", type);
    }

    public static void sendTvLogoutResultStat(int result, int type) {
        send("tvLogoutResultStat", "result", result, "type", type);
    }

    public static void sendTvLogoutStat() {
        send("tvLogoutStat");
    }

    public static void sendTvPlayerCollectStat(long vid, int vidx) {
        send("tvPlayerCollectStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvPlayerDisCollectStat(long vid, int vidx) {
        send("tvPlayerDisCollectStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvPlayerEpisodeStat(long vid, int vidx) {
        send("tvPlayerEpisodeStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvPromotionItemClick(String keyword) {
        // keyword is encoded, so text containing '&' or '=' stays one value instead of adding
        // parameters.
        send("tvPromotionItemClick", "keyword", keyword);
    }

    public static void sendTvRecordsClearAllStat() {
        send("tvRecordsClearAllStat");
    }

    public static void sendTvRecordsPageStat() {
        send("tvRecordsPageStat");
    }

    public static void sendTvRecordsPlayStat(long vid, int vidx) {
        send("tvRecordsPlayStat", "vid", vid, "vidx", vidx);
    }

    public static void sendTvSearchAllItemClick(String keyword) {
        send("tvSearchAllItemClick", "keyword", keyword);
    }

    public static void sendTvSearchButtonClick(boolean resultPage, String keyword) {
        // resultPage is sent as true or false, followed by the encoded keyword.
        send("tvSearchButtonClick", "resultPage", resultPage, "keyword", keyword);
    }

    public static void sendTvSearchHotsItemClick(String tag, long vid, int vidx) {
        send("tvSearchHotsItemClick", "tag", tag, "vid", vid, "vidx", vidx);
    }

    public static void sendTvSearchNoResult(String keyword) {
        send("tvSearchNoResult", "keyword", keyword);
    }

    public static void sendTvSearchResultBackClick() {
        send("tvSearchResultBackClick");
    }

    public static void sendTvSearchResultItemClick(String tag, long vid, int vidx, boolean themeClick) {
        // themeClick is the last parameter, after the tag and the video fields.
        send("tvSearchResultItemClick", "tag", tag, "vid", vid, "vidx", vidx, "themeClick", themeClick);
    }

    public static void sendTvShowPwdStat() {
        send("tvShowPwdStat");
    }

    public static void sendTvSmsCodeResultStat(int result) {
        send("tvSmsCodeResultStat", "result", result);
    }

    public static void sendTvSmsCodeStat() {
        send("tvSmsCodeStat");
    }
}
