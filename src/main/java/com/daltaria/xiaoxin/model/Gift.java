/*
 * Serializable gift record with product, count, type and status data; the constructor sets strings
 * to empty and ints to zero, but leaves productPid and isConfirm alone.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Gift implements Serializable {
    public String id;
    public String productId;
    public String productName;
    public int productPrice;
    public String productImgs;
    public int count;
    public int type;

    public String isGive,isSell,accessUserName,sendUserName,createTime;
    public int status;

    /**
     * productPid stays null until assigned, while isConfirm relies on Java's default of zero.
     */
    public String productPid;
    public int isConfirm;

    public Gift() {
        id = "";
        productId = "";
        productName = "";
        productPrice = 0;
        productImgs = "";
        count = 0;
        type = 0;

        isGive = "";
        isSell = "";
        createTime = "";
        accessUserName = "";
        sendUserName = "";
        status = 0;

    }


}
