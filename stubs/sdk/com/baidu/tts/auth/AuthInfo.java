// Stand-in for the Baidu TTS SDK's AuthInfo; a plain stand-in, not the vendor SDK.
// The stand-in engine needs no licence, so auth always reports success.
package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

public class AuthInfo {
    private final boolean success;
    private final TtsError ttsError;

    public AuthInfo(boolean success, TtsError ttsError) {
        this.success = success;
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return success;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
