package com.syrerio.vgtv.fin.common.util;

/**
 * 添加播放和停止播放接口
 **/
public interface PlayVideoInterface {

    //开始播放
    public void startPlayVideo(int itemPosition);
    //停止播放
    public void removePlayVideo(int itemPosition);
}
