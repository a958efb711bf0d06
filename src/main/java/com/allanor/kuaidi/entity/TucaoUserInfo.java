/*
 * Plain holder for one reply's four strings (content, user, address and time), each filled through
 * its setter; content, address and time can also be read back through getters.
 */
package com.allanor.kuaidi.entity;

/**
 * One reply under a complaint-board post.
 */
public class TucaoUserInfo {
	private String content;
	private String user;
	private String address;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
