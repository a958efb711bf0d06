/*
 * Wraps an API reply as a status code, message and typed payload.
 */
package com.allanor.kuaidi.okhttp.entity;

/**
 * 通用数据格式
 */
public class Response<T> {

    public int code; //0表示接口调用正常
    public String msg;
    public T data;

    /**
     * An int field starts at 0, so a reply whose code was never set also counts as a success.
     */
    public boolean isSuccess(){
        return code ==0;
    }
}
