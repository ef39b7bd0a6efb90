/*
 * Serializable bank card record whose constructor presets all five text fields to empty strings
 * and flag to false.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class BankCard implements Serializable {
    private static final long serialVersionUID = 4309753290744101446L;

    public String id;
    public String bankId;
    public String cardNo;
    public String bankName;
    public String bankImg;





    //是否选中
    public boolean flag;

    public BankCard() {
        id = "";
        bankId = "";
        cardNo = "";
        bankName = "";
        bankImg = "";
        flag = false;
    }

}
