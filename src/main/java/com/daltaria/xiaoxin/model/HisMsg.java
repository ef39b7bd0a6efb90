/*
 * Serializable history-message record of thirteen string fields; the constructor sets each one to
 * empty so none is null, and toString lists all thirteen in a fixed order.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class HisMsg implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized instances readable as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 2367464348263411331L;

    public String flag2;
    public String flag3;
    public String id;
    public String fromId;
    public String msgImg;
    public String msgText;
    public String msgTitle;
    public String msgTime;
    public String chatType;
    public String isDel;
    /**
     * newNums is text, so a count read from it must be parsed.
     */
    public String newNums;
    public String flag1;
    public String mid;

    public HisMsg() {
        id = "";
        fromId = "";
        msgImg = "";
        msgText = "";
        msgTitle = "";
        msgTime = "";
        chatType = "";
        isDel = "";
        newNums = "";
        flag1 = "";
        flag2 = "";
        flag3 = "";
        mid = "";
    }

    /**
     * Prints flag1 to flag3 side by side, which differs from the declaration order where flag2 and
     * flag3 come first.
     */
    @Override
    public String toString() {
        return "HisMsg{" +
                "id='" + id + '\'' +
                ", fromId='" + fromId + '\'' +
                ", msgImg='" + msgImg + '\'' +
                ", msgText='" + msgText + '\'' +
                ", msgTitle='" + msgTitle + '\'' +
                ", msgTime='" + msgTime + '\'' +
                ", chatType='" + chatType + '\'' +
                ", isDel='" + isDel + '\'' +
                ", newNums='" + newNums + '\'' +
                ", flag1='" + flag1 + '\'' +
                ", flag2='" + flag2 + '\'' +
                ", flag3='" + flag3 + '\'' +
                ", mid='" + mid + '\'' +
                '}';
    }
}
