/*
 * Mutable wrapper that pairs an int code with a payload of any type. The one-argument constructor
 * leaves code at 0.
 */
package com.example.library.event;

/**
 * 传递数据的包装类，他提供code，和data，可以自己拓展
 * @param <T>
 */
public class EventCenter<T> {

    private T Data;
    private int code;

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }

    public EventCenter(T data){
        this.Data=data;
    }

    public EventCenter(int code,T data){
        this.Data=data;
        this.code=code;
    }

}
