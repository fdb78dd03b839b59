/*
 * Holds a player view and a RelativeLayout together so both can be passed around as one object.
 * The constructor sets both, and each setter replaces one of them on its own.
 */
package com.syrerio.vgtv.fin.common.bean;

import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;

/**
 * <p>Package com.syrerio.vgtv.fin.common.bean</p>
 * @Description 首页视频播放整理实体类
 */

public class HomeViewBean {

    private SyrerioPlayerView videoView;
    private RelativeLayout rl;

    /**
     * Neither argument is checked, so either reference may be null and callers must handle that.
     */
    public HomeViewBean(SyrerioPlayerView videoView,RelativeLayout rl) {
        this.videoView = videoView;
        this.rl=rl;
    }

    public SyrerioPlayerView getVideoView() {
        return videoView;
    }

    public void setVideoView(SyrerioPlayerView videoView) {
        this.videoView = videoView;
    }

    public RelativeLayout getRl() {
        return rl;
    }

    public void setRl(RelativeLayout rl) {
        this.rl = rl;
    }
}
