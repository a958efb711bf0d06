/*
 * One complaint-board post: text, picture address, time, location and engagement figures.
 * Serializable lets a whole post be handed to another screen as an Intent extra, and fields are
 * stored exactly as the server gives them.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * A complaint-board post. The counts and is_like are kept as the text the server sends.
 */
public class TucaoInfo implements Serializable {
	private String id;
	private String content;
	private String imgurl;// 图片地址
	private String time;// yyyy-MM-dd HH:mm:ss
	/**
	 * Text flag; a reader must compare it as a string, since this class draws no boolean from it.
	 */
	private String is_like;
	private String vote_count;// 回复数
	private String like_count;// 点赞数
	private String share_count;// 分享数
	private String address;
	/**
	 * Has a setter but no getter, so nothing in this class reads it.
	 */
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getVote_count() {
		return vote_count;
	}

	public void setVote_count(String vote_count) {
		this.vote_count = vote_count;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getShare_count() {
		return share_count;
	}

	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Stores the message; no matching getter exists.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
