package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Score implements Serializable {

    /**
     * 0 adds points and 1 subtracts them, so a point of 5 with type 1 is minus 5.
     */
    public int type = 0; /*type	int		类型(0加 1 减)*/
    public String createTime = "";/*createTime	string		时间*/
    public int point = 0;/*point	int		积分值*/
    public String id = "";/*id	string		*/
    public String desc = "";/*desc	string		备注(爸爸，来看看宝宝的每日一记吧)*/
    public String ruleName;
    public String typeName;/*typeName	String		类型名称*/
    public boolean exist;

    /**
     * Leaves out ruleName, typeName and exist.
     */
    @Override
    public String toString() {
        return "Score{" +
                "type=" + type +
                ", createTime='" + createTime + '\'' +
                ", point=" + point +
                ", id='" + id + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
