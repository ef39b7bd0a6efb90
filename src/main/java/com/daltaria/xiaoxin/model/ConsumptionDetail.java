/*
 * Serializable spending record of string fields; chargeType starts empty through its initialiser
 * and the constructor blanks the other five.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class ConsumptionDetail implements Serializable {
    public String money;
    public String studentName;
    public String remark,createTime,pipelineType;
    public String chargeType = "";

    public ConsumptionDetail() {
        money = "";
        studentName = "";
        remark = "";
        createTime = "";
        pipelineType = "";

    }


}
