// Stand-in for the iFlytek SDK's InitListener; a plain stand-in, not the vendor SDK.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
