/*
 * Area id and name, filled by Gson from the server's area list.
 */
package com.seldevo.zshy.frame.act.domain;

/**
 * 地区
 */
public class TianJianArea {
	private int area_id;
	private String area_name;

	public int getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}
}
