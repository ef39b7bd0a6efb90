/*
 * A serializable product record. All its fields are Strings that start as "", including money and
 * num, so parse those before doing arithmetic.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Product implements Serializable {
    public String img = "";
    public String id = "";
    public String money = "";
    public String name = "";
    public String productId = "";
    public String num = "";
    public String qihao = "";
}
