/*
 * Serializable card record carrying school, class, user, service, payment and status data as
 * strings, plus the canclick boolean. Every string except ischoosed, which starts empty, stays
 * null until assigned, and canclick starts false.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class CardInfo implements Serializable {
    public String orgUserId;
    public String orgUserName;
    public String fid;
    public String schoolId;
    public String cardType;
    public String cardMoney;
    public String cardCoupons;
    public String conditions;
    public String usertime;
    public String classId;
    public String className;
    public String opentime;
    public String usefulLife;
    public String payType;
    public String serviceId;
    public String serviceName;
    public String userId;
    public String userName;
    public String schoolName;
    public String status;
    public String statusName;
    public String pid;
    public boolean canclick;
    public String ischoosed="";

}
