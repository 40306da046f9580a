package driverapi;

/**
 * Thrown by a handler to answer {code, msg} with a non-zero code (HTTP 200).
 */
public class ApiError extends RuntimeException {

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
