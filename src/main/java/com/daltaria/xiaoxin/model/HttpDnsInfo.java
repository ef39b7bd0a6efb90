/*
 * Serializable holder whose uid starts empty and count at zero, while url and time start null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * HttpDns信息
 */
public class HttpDnsInfo implements Serializable {
    public String uid = "";
    public int count;
    public String url;
    public String time;
}
