/*
 * Sorts Msg objects by id parsed as an int, in ascending order. A non-numeric id throws
 * NumberFormatException, and explicit comparison avoids subtraction overflow.
 */
package com.daltaria.xiaoxin.util;

import com.daltaria.xiaoxin.model.Msg;

import java.io.Serializable;
import java.util.Comparator;

public class IdComparator implements Comparator<Msg>,Serializable
{
	// 按id从小到大排列
	public int compare(Msg o1, Msg o2) 
	{
		int x = Integer.parseInt(o1.id);
		int y = Integer.parseInt(o2.id);

		return ((x < y) ? -1 : ((x == y) ? 0 : 1));
	}

}
