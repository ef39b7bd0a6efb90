/*
 * A serializable payment bill notice with public String fields that all start as "". Amounts,
 * times and state are all held as text, so parse them before comparing or doing arithmetic.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class PayBillNotify implements Serializable {
    /**
     * The amount is a String, so parse it before doing arithmetic.
     */
    public String amount = "";//	number	金额
    public String className = "";
    public String createTime = "";//	string	生成时间
    public String name = "";// 班级
    public String pid = "";// ID
    public String reason = "";//	string	原因
    public String schoolName = ""; //	string	学校名称
    /**
     * Compare this state as text, against "0" or "1".
     */
    public String state = "";//	string	支付是否完成（已完成 0  未完成  1）
    public String stateName = ""; //	string	支付是否完成（已完成  未完成 ）
    public String studentName = ""; //	string	学生名称
    public String title = ""; //	string	标题
    public String url = ""; //	string	连接，用于外链
    public String payTime = "";// 支付时间
    public String draweeName = "";// 支付人名字
    public String closereason = "";// 账目关闭理由

    @Override
    public String toString() {
        // Prints only the first twelve fields; payTime, draweeName and closereason are left out of
        // the text.
        return "PayBillNotify{" +
                "amount='" + amount + '\'' +
                ", className='" + className + '\'' +
                ", createTime='" + createTime + '\'' +
                ", name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", reason='" + reason + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", state='" + state + '\'' +
                ", stateName='" + stateName + '\'' +
                ", studentName='" + studentName + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
