/*
 * Generic response wrapper holding a result code, typed data and error message.
 */
package com.daltaria.xiaoxin.service.heavencourse;

public class ResponseData<T> {
    public String code;
    public T data;
    public String errorMsg;
}
