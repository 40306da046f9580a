// Stand-in for the Baidu TTS SDK's TtsError (the reason an auth failed); a plain stand-in.
// The stand-in's auth never fails, so none is made.
package com.baidu.tts.aop.tts;

public class TtsError {
    private String detailMessage;

    public String getDetailMessage() {
        return detailMessage;
    }
}
