package com.syrerio.vgtv.fin.common.xunfei;

/**
 * Fixed engine settings as strings; setTtsParams applies them before every utterance.
 */
public final class TTSUtils {

	/**
	 * TTS 音频流类型
	 */
	public static final String TTS_STREAM_PREFERENCE = "3";
	/**
	 * TTS 发音人
	 */
	public static final String TTS_VOICER = "xiaoyan";
	/**
	 * TTS 播放音量
	 */
	public static final String TTS_VOLUME_PREFERENCE = "50";
	/**
	 * TTS 播放音调
	 */
	public static final String TTS_PITCH_PREFERENCE = "50";
	/**
	 * TTS 播放速度
	 */
	public static final String TTS_SPEED_PREFERENCE = "50";
	
}
