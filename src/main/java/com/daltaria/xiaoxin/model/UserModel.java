/*
 * Serializable holder of username, age and height as empty-default strings. The fixed
 * serialVersionUID keeps stored forms readable after edits to the class.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private static final long serialVersionUID = 5866886749641543552L;
    /**
     * 用户名
     */
    public String username = "";
    /**
     * 年龄
     */
    public String age = "";
    /**
     * 身高
     */
    public String high = "";
}
