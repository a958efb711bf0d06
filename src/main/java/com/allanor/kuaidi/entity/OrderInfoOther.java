/*
 * A plain, non-serializable holder for an order's item details: id, title, price, brand, image and
 * detail links, express number, purchase time, seller info and iid. The no-argument constructor
 * leaves every field null. The seven-argument constructor fills the item and shipping fields but
 * leaves seller, seller_tel, detail_url and iid null until their setters run. Price is stored as
 * text.
 */
package com.allanor.kuaidi.entity;

public class OrderInfoOther 
{
	private String order_id;
	private String title;
	private String price;
	private String brand;
	private String img_url;
	private String express_number;
	private String buy_at;
	private String seller;
	private String seller_tel;
	private String detail_url;
	private String iid;
	
	/**
	 * Leaves all fields null, for callers that fill the object through its setters.
	 */
	public OrderInfoOther()
	{
		
	}
	
	/**
	 * Sets seven fields positionally. All are Strings, so swapped arguments compile silently. The
	 * four seller and link fields stay null.
	 */
	public OrderInfoOther(String order_id, String title, String price,
			String brand, String img_url, String express_number, String buy_at) {
		super();
		this.order_id = order_id;
		this.title = title;
		this.price = price;
		this.brand = brand;
		this.img_url = img_url;
		this.express_number = express_number;
		this.buy_at = buy_at;
	}

	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getExpress_number() {
		return express_number;
	}
	public void setExpress_number(String express_number) {
		this.express_number = express_number;
	}
	public String getBuy_at() {
		return buy_at;
	}
	public void setBuy_at(String buy_at) {
		this.buy_at = buy_at;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getSeller_tel() {
		return seller_tel;
	}

	public void setSeller_tel(String seller_tel) {
		this.seller_tel = seller_tel;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}
	
	
	
	
}
