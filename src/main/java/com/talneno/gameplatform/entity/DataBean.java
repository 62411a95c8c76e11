/*
 * Generic envelope around one server reply; T is the payload type, for example DataBean<User>, and
 * data stays null when nothing is set.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * Server reply envelope; code 0 means success.
 */
public class DataBean<T> implements Serializable {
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
