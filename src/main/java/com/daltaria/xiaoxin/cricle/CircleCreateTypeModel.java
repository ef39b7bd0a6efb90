/*
 * Serializable holder for a title string and a boolean flag, defaulting to empty and false.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

public class CircleCreateTypeModel implements Serializable {
	private static final long serialVersionUID = -4312613188318531885L;
	public String title1="";
	public boolean flag = false;
}
