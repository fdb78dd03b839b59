package com.syrerio.vgtv.fin.common.bean.json;

/**
 * The datas of getArAudioContent: the text that TTS reads out.
 */
public class JsonDatasArAudioContent {
    String audio;

    public String getAudio() {
        return audio;
    }
}
