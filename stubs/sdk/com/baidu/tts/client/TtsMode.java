// Stand-in for the Baidu TTS SDK's TtsMode; a plain stand-in, not the vendor SDK.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
