// Stand-in for the Umeng share SDK's share record: the content that was shared.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String content;

	public SocializeEntity(String content) {
		this.content = content;
	}
}
