/*
 * Serializable account-entry record whose fields all start as empty strings or zero, so unset
 * values are never null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class AccountDetail implements Serializable {

    private static final long serialVersionUID = -8901488825566236870L;

    public String id="";
    public double money=0;
    public int type=0;
    public String typeName="";
    public String createTime="";
    public int status=0;
    public String bonusName="";
}
