package com.android.gallery3d.util.cloudconfig.data;

/**
 * The error body of the config server: a code such as "ABCD0042" and a message.
 */
public class ErrorResp {
    private String code;

    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
