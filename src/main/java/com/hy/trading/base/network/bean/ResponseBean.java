/*
 * Generic holder for a parsed trading API reply, with a getter and setter for each of its three
 * fields.
 */
package com.hy.trading.base.network.bean;

/**
 * The trading API's reply envelope {code, msg, data}.
 */
public class ResponseBean<T> {
    /** code of a successful reply */
    public static final int SUCCESS = 200;

    /**
     * A primitive, so it reads 0 when never set, which is not SUCCESS.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
