// Stand-in for the iFlytek MSC speech SDK, not the library: only the members that the app calls.
package com.iflytek.cloud;

/** Parameter names and values for SpeechUtility.createUtility and SpeechSynthesizer.setParameter. */
public final class SpeechConstant {

    public static final String APPID = "appid";
    /** With a null value, setParameter clears every parameter. */
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String PITCH = "pitch";
    public static final String VOLUME = "volume";
    public static final String STREAM_TYPE = "stream_type";
    public static final String REQUEST_AUDIO_FOCUS = "request_audio_focus";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String TTS_AUDIO_PATH = "tts_audio_path";

    private SpeechConstant() {
    }
}
