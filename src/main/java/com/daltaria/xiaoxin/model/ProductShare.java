/*
 * A serializable set of share details for a product: a link, a title, a line of text and one
 * image. All four start as "".
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class ProductShare implements Serializable{

    public String url = "";//(分享地址)
    public String title = "";//(标题)
    public String dec = "";//(广告语)
    public String img = "";//(一张图片)
}
