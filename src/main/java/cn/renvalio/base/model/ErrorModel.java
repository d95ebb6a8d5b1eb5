/*
 * Mutable holder pairing a numeric code with its text. The no-arg constructor leaves code 0 and
 * message null, and the setters fill either one in later.
 */
package cn.renvalio.base.model;

/**
 * A failure: code and message.
 */
public class ErrorModel {

    private int code;
    private String message;

    public ErrorModel() {
    }

    public ErrorModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
