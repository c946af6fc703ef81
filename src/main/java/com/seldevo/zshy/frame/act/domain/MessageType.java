/*
 * News channel id and name, filled by Gson from the server's channel list.
 */
package com.seldevo.zshy.frame.act.domain;

/**
 * 资讯栏目
 */
public class MessageType {
	private int channel_id;
	private String channel_name;

	public int getChannel_id() {
		return channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}
}
