package cn.renvalio.commonlib.utils.download;

/**
 * A download failure: its code (20001 hash check, 20003 unzip, 20004 download, 20005 no network, 20006 package server,
 * -1300 no space, or a library code) and message.
 */
public class ModelError {
    private int code;
    private String message;

    public ModelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
