// Stand-in for an EZVIZ service area (com.videogo.openapi.bean.EZAreaInfo).
package com.videogo.openapi.bean;

public class EZAreaInfo {
    private int id;

    public int getId() {
        return id;
    }
}
