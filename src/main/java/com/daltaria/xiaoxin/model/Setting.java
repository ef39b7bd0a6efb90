package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Setting implements Serializable {
    public String p_id = "";
    public String s_desc = "";//	string		说明
    public String s_name = "";//	string		参数名称
    /**
     * Held as a string: "0" means s_value is text and "1" means it must be parsed as an int.
     */
    public String s_type = "";//	int		参数类型 0字符串，1int
    public String s_value = "";//	string		参数值
}
