// Stand-in for the result object of the pay SDK the app calls az.PaySdk; a plain stand-in.
package bd;

public class ResponseResult {
    private String res_code;
    private String res_message;

    public ResponseResult(String resCode, String resMessage) {
        this.res_code = resCode;
        this.res_message = resMessage;
    }

    public String getRes_code() {
        return res_code;
    }

    public String getRes_message() {
        return res_message;
    }
}
