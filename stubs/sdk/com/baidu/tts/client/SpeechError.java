// Stand-in for the Baidu TTS SDK's SpeechError; a plain stand-in, not the vendor SDK.
package com.baidu.tts.client;

public class SpeechError {
}
