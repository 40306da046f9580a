// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

/**
 * The body of every answer, {code, msg, data}. The codes are those the app's
 * util.ErrorMessages.getMessage knows.
 */
public class Reply {

    public static final int OK = 0;
    public static final int BAD_PARAMS = -1;
    public static final int NOT_FOUND = -2;
    public static final int BAD_LOGIN = -3;
    public static final int TOKEN_EXPIRED = -4;
    public static final int NOT_ALLOWED = -5;
    public static final int ORDER_STATUS = -10;
    public static final int BALANCE_NOT_ENOUGH = -59;

    public int code;
    public String msg;
    public Object data;

    public Reply(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "ok", data);
    }

    public static Reply ok() {
        return ok(null);
    }

    public static Reply error(int code, String msg) {
        return new Reply(code, msg, null);
    }
}
