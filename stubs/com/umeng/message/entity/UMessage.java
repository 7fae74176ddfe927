/* Stand-in for the Umeng push SDK: a push message with the fields the click handler reads. */
package com.umeng.message.entity;

public class UMessage {
	public String url;
	public String custom;
	public String activity;
}
