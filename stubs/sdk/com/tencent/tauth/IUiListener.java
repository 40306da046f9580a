// Stand-in for the QQ SDK's IUiListener (the three callbacks the app implements); a plain stand-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
