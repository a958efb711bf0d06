/*
 * Express company row for the A-Z list, pairing its display name with its company code beside the
 * inherited index letter.
 */
package com.allanor.kuaidi.entity;

public class MyCustom extends SortModel {
	private String expressName;// 快递公司
	private String expressCode;// 快递公司编码

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}
}
