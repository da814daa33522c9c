package com.quavivio.app.bus.service;

/**
 * The result object of a withdraw request (1124): code 0 means done, any other code comes with
 * the server's message.
 */
public class Error {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
