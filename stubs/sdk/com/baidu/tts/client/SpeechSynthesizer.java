// Stand-in for the Baidu TTS SDK's SpeechSynthesizer; a plain stand-in, not the vendor SDK.
// No sound: speak() runs the listener's callbacks in order on the calling thread. Parameters are
// accepted and dropped.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_AUDIO_ENCODE = "aue";
    public static final String PARAM_AUDIO_RATE = "rate";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI";
    public static final String AUDIO_ENCODE_AMR = "1";
    public static final String AUDIO_BITRATE_AMR_15K85 = "6";

    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;
    private boolean initialized;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(true, null);
    }

    public int initTts(TtsMode mode) {
        initialized = true;
        return 0;
    }

    public int loadEnglishModel(String textModelPath, String speechModelPath) {
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    /**
     * Unlike the SDK, which hands synthesized audio to onSynthesizeDataArrived and reports
     * failures through onError, this stub never calls either, and progress jumps straight to the
     * full text length.
     */
    public int speak(String text) {
        if (!initialized) {
            return -1;
        }
        String utteranceId = String.valueOf(utterance++);
        SpeechSynthesizerListener l = listener;
        if (l != null) {
            l.onSynthesizeStart(utteranceId);
            l.onSynthesizeFinish(utteranceId);
            l.onSpeechStart(utteranceId);
            l.onSpeechProgressChanged(utteranceId, text == null ? 0 : text.length());
            l.onSpeechFinish(utteranceId);
        }
        return 0;
    }

    /**
     * Does nothing here; in the SDK stop halts the utterance being spoken.
     */
    public int stop() {
        return 0;
    }

    public int release() {
        initialized = false;
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }
}
