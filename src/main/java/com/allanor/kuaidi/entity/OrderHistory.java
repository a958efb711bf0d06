/*
 * A plain data holder for one courier order history entry: brand, brand link, order number, send
 * time and last status, plus an order source channel and a remark. Values are set either through
 * the five-argument constructor or through the no-argument constructor followed by setters. No
 * field is checked or changed, so null or empty strings pass through as given.
 */
package com.allanor.kuaidi.entity;

public class OrderHistory
{
    private String brand;
    private String brand_url;
    private String order_no;
    private String send_time;
    private String last_status;
    private String fromChannel; // 订单来源渠道
    private String remark;

    public String getRemark() {
		return remark;
	}

    public void setRemark(String remark) {
		this.remark = remark;
	}
    
    public String getFromChannel() {
		return fromChannel;
	}

	public void setFromChannel(String fromChannel) {
		this.fromChannel = fromChannel;
	}

    /**
     * Only the five core fields are filled; fromChannel and remark stay null until their setters
     * run.
     */
    public OrderHistory(String brand, String brand_url, String order_no, String send_time, String last_status)
    {
        this.brand = brand;
        this.brand_url = brand_url;
        this.order_no = order_no;
        this.send_time = send_time;
        this.last_status = last_status;
    }

    public OrderHistory()
    {
        super();
    }

    @Override
    public String toString()
    {
        // fromChannel and remark are left out of this text.
        return "OrderHistory [brand=" + brand + ", brand_url=" + brand_url + ", order_no=" + order_no + ", send_time=" + send_time + ", last_status=" + last_status + "]";
    }

    public String getBrand()
    {
        return brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public String getBrand_url()
    {
        return brand_url;
    }

    public void setBrand_url(String brand_url)
    {
        this.brand_url = brand_url;
    }

    public String getOrder_no()
    {
        return order_no;
    }

    public void setOrder_no(String order_no)
    {
        this.order_no = order_no;
    }

    public String getSend_time()
    {
        return send_time;
    }

    public void setSend_time(String send_time)
    {
        this.send_time = send_time;
    }

    public String getLast_status()
    {
        return last_status;
    }

    public void setLast_status(String last_status)
    {
        this.last_status = last_status;
    }
}
