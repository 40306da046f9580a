// Stand-in for the iFlytek SDK's ErrorCode (the codes the stand-ins return); a plain stand-in.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_ENGINE_INIT_FAIL = 21001;
}
