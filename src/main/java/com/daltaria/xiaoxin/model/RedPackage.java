/*
 * A serializable red-packet record whose public String fields all start as null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class RedPackage implements Serializable {

	/**
	 * A fixed serialization id. Stored copies still deserialize after a compatible change to the
	 * fields, because the runtime does not compute a new id from the class shape.
	 */
	private static final long serialVersionUID = -1966718973994283604L;
	public String id;
	public String userId;
	public String desc;
	/**
	 * The price is a String, so parse it before comparing or doing arithmetic.
	 */
	public String price;
	public String name;
	public String validTime;
	public String title;
	public String accessTime;
	public String status;
	public String type;
	public String useTime;
	public String desc1;
	public String url;
	public String productId;
	public String msg;
	public String xunzhId;
	public String code;
}
