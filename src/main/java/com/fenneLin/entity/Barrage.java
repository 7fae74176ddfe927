package com.fenneLin.entity;

/**
 * A line of the scrolling "who got what" banner.
 */
public class Barrage {
	public int amount;
	public String headimg;
	public String phone;
	public String timeDesc;
}
