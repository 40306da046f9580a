// Stand-in for the iFlytek SDK's SynthesizerListener; a plain stand-in, not the vendor SDK.
// The app passes none, so the stand-in calls nothing on it.
package com.iflytek.cloud;

public interface SynthesizerListener {
}
