package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * Function: 菜谱信息
 */
public class Menu implements Serializable {
    /**
     * All meals are free-form strings that default to empty, never null.
     */
    public String breakfast = "";//早饭
    public String breakfastPlus = "";//加餐上午
    public String description = "";//描述
    public String lunch = "";//午饭
    public String lunchPlus = "";//加餐下午
   	public String dinner = "";//晚饭
    public String dinnerPlus = "";//加餐晚上
    public String id = "";//id
}
