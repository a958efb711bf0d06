/*
 * Plain holder for one courier record: ids, phone, name, company, shop and two flag values. All
 * are Strings with getters and setters, and the class is typed as HttpResultInterface but is not
 * Serializable.
 */
package com.allanor.kuaidi.entity;

public class CourierInfo implements HttpResultInterface {
   /**
    * Every field starts as an empty string, so getters return "" rather than null until a setter
    * runs, though the setters still accept null.
    */
   private String id = ""; // ID
   private String collect_id = "";// 快递员ID
   private String account_phone = "";// 快递员手机号
   private String account_name = "";// 快递员姓名
   private String account_company = "";// 快递员所在公司
   private String account_shop = "";// 快递员所在网点
   /**
    * These flags are kept as text rather than boolean, so callers compare string values, and the
    * class puts no rule on which values are allowed.
    */
   private String is_common = "";// 是否常用快递员
   private String is_invited = "";//是否是被邀请快递员
   /**
    * Kept apart from account_phone; nothing here keeps the two in step.
    */
   private String real_phone = "";//隐私保护电话
   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getCollect_id() {
      return collect_id;
   }

   public void setCollect_id(String collect_id) {
      this.collect_id = collect_id;
   }

   public String getAccount_phone() {
      return account_phone;
   }

   public void setAccount_phone(String account_phone) {
      this.account_phone = account_phone;
   }

   public String getAccount_name() {
      return account_name;
   }

   public void setAccount_name(String account_name) {
      this.account_name = account_name;
   }

   public String getAccount_company() {
      return account_company;
   }

   public void setAccount_company(String account_company) {
      this.account_company = account_company;
   }

   public String getAccount_shop() {
      return account_shop;
   }

   public void setAccount_shop(String account_shop) {
      this.account_shop = account_shop;
   }

   public String getIs_common() {
      return is_common;
   }

   public void setIs_common(String is_common) {
      this.is_common = is_common;
   }

   public String getIs_invited() {
      return is_invited;
   }

   public void setIs_invited(String is_invited) {
      this.is_invited = is_invited;
   }

   public String getReal_phone() {
      return real_phone;
   }

   public void setReal_phone(String real_phone) {
      this.real_phone = real_phone;
   }
}
