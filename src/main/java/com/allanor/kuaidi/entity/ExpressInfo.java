/*
 * Describes one shipment row for a SQLite table named expressInfo through the afinal @Table
 * annotation: user id, tracking number, carrier code and name, status, notes, times, the lastWuliu
 * text and time, and pickup and delivery shop ids and names. Every field is a String except the
 * int id, and each has a getter and setter. toString prints all fields for logging.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The afinal database layer takes the table name from this annotation, so renaming it sends reads
 * and writes to a different table.
 */
@Table(name = "expressInfo")
public class ExpressInfo implements Serializable{
   /**
    * The only int field; it is 0 until a value is set, and toString prints it first.
    */
   private int id;
   /**
    * String fields default to an empty string, so getters on a fresh instance return "" rather
    * than null unless a setter was given null.
    */
   private String userId="";//用户Id
   private String expressNo="";// 快递单号
   private String expressCode="";// 快递公司编码
   private String expressName="";// 快递公司
   private String status="";// 物流状态
   private String note="";//备注
   private String sign_time="";// 签收时间
   private String time="";
   private String fromChannel="";
   private String remak="";
   //最新的物流信息
   private String lastWuliu="";
   private String lastWuliu_time="";
   /**
    * A text flag rather than a boolean: it starts as the word "false", and setIsUpdate stores any
    * string it is given without a check.
    */
   private String isUpdate="false"; //是否需要获取最新物流信息
   /**
    * Pickup and delivery each have a shop id, a home shop id and a shop name as separate strings,
    * and this class keeps no link between them.
    */
   private String collect_shop_id="";//揽件网点ID
   private String collect_home_shop_id="";
   private String collect_shop_name="";//揽件网点名
   private String deliver_home_shop_id="";
   private String deliver_shop_id="";//派件网点ID
   private String deliver_shop_name="";//派件网点名
   public int getId() {
      return id;
   }
   public void setId(int id) {
      this.id = id;
   }
   public String getExpressNo() {
      return expressNo;
   }
   public void setExpressNo(String expressNo) {
      this.expressNo = expressNo;
   }
   public String getExpressCode() {
      return expressCode;
   }
   public void setExpressCode(String expressCode) {
      this.expressCode = expressCode;
   }
   public String getExpressName() {
      return expressName;
   }
   public void setExpressName(String expressName) {
      this.expressName = expressName;
   }
   public String getStatus() {
      return status;
   }
   public void setStatus(String status) {
      this.status = status;
   }
   public String getNote() {
      return note;
   }
   public void setNote(String note) {
      this.note = note;
   }
   public String getSign_time() {
      return sign_time;
   }
   public void setSign_time(String sign_time) {
      this.sign_time = sign_time;
   }
   public String getTime() {
      return time;
   }
   public void setTime(String time) {
      this.time = time;
   }
   public String getFromChannel() {
      return fromChannel;
   }
   public void setFromChannel(String fromChannel) {
      this.fromChannel = fromChannel;
   }
   public String getRemak() {
      return remak;
   }
   public void setRemak(String remak) {
      this.remak = remak;
   }
   public String getLastWuliu() {
      return lastWuliu;
   }
   public void setLastWuliu(String lastWuliu) {
      this.lastWuliu = lastWuliu;
   }
   public String getCollect_shop_id() {
      return collect_shop_id;
   }
   public void setCollect_shop_id(String collect_shop_id) {
      this.collect_shop_id = collect_shop_id;
   }
   public String getCollect_home_shop_id() {
      return collect_home_shop_id;
   }
   public void setCollect_home_shop_id(String collect_home_shop_id) {
      this.collect_home_shop_id = collect_home_shop_id;
   }
   public String getCollect_shop_name() {
      return collect_shop_name;
   }
   public void setCollect_shop_name(String collect_shop_name) {
      this.collect_shop_name = collect_shop_name;
   }
   public String getDeliver_home_shop_id() {
      return deliver_home_shop_id;
   }
   public void setDeliver_home_shop_id(String deliver_home_shop_id) {
      this.deliver_home_shop_id = deliver_home_shop_id;
   }
   public String getDeliver_shop_id() {
      return deliver_shop_id;
   }
   public void setDeliver_shop_id(String deliver_shop_id) {
      this.deliver_shop_id = deliver_shop_id;
   }
   public String getDeliver_shop_name() {
      return deliver_shop_name;
   }
   public void setDeliver_shop_name(String deliver_shop_name) {
      this.deliver_shop_name = deliver_shop_name;
   }
   public String getIsUpdate() {
      return isUpdate;
   }
   public void setIsUpdate(String isUpdate) {
      this.isUpdate = isUpdate;
   }
   public String getLastWuliu_time() {
      return lastWuliu_time;
   }
   public void setLastWuliu_time(String lastWuliu_time) {
      this.lastWuliu_time = lastWuliu_time;
   }
   public String getUserId() {
      return userId;
   }
   public void setUserId(String userId) {
      this.userId = userId;
   }
   /**
    * Joins every field in declaration order; a new field shows up here only if it is added to this
    * string by hand.
    */
   @Override
   public String toString() {
      return "ExpressInfo [id=" + id + ", userId=" + userId + ", expressNo=" + expressNo + ", expressCode="
             + expressCode + ", expressName=" + expressName + ", status=" + status + ", note=" + note + ", sign_time="
             + sign_time + ", time=" + time + ", fromChannel=" + fromChannel + ", remak=" + remak + ", lastWuliu="
             + lastWuliu + ", lastWuliu_time=" + lastWuliu_time + ", isUpdate=" + isUpdate + ", collect_shop_id="
             + collect_shop_id + ", collect_home_shop_id=" + collect_home_shop_id + ", collect_shop_name="
             + collect_shop_name + ", deliver_home_shop_id=" + deliver_home_shop_id + ", deliver_shop_id="
             + deliver_shop_id + ", deliver_shop_name=" + deliver_shop_name + "]";
   }
   
}
