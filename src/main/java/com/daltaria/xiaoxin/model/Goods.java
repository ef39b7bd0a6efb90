/*
 * Serializable goods record; the constructor gives every string an empty value and sets every
 * price, count, status and type field to zero.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Goods implements Serializable {
    public String id;
    public String name;

    /**
     * price and bonusPrice are ints, so they hold whole numbers only.
     */
    public int price;
    //图片url（们）
    public String imgs;
    //是否捐赠
    public String isGive;
    //标签
    public String tagTxt;
    //已售数量
    public int sellCount;
    //剩余数量
    public int remainCount;
    //状态
    public int status;
    //类型
    public int type;
    //专属加成
    public int bonusPrice;
    /**
     * htmlPart and detailUrl start empty, not null, so they can be read without a null check.
     */
    public String htmlPart;
    // url

    public String detailUrl;

    public Goods() {
        id = "";
        name = "";
        price = 0;
        imgs = "";
        isGive = "";
        tagTxt = "";
        sellCount = 0;
        remainCount = 0;
        status = 0;
        type = 0;
        bonusPrice = 0;
        htmlPart = "";
        detailUrl = "";

    }

}
