/*
 * Serializable holder for one string field, isExist, which starts empty.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

public class CircleName implements Serializable{
	private static final long serialVersionUID = 7798517045546112118L;
	public String isExist = "";
	public CircleName() {
		super();
	}
	
}
