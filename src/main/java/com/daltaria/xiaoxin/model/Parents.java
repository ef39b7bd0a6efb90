/*
 * A serializable person record with a picture url and a name, both starting as "".
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Parents implements Serializable {

	public String url = "";// 头像
	public String name = "";// 姓名
}
