/*
 * Row for a SQLite table named expressWuliu that holds the lastWuliu text and time for one
 * tracking number and carrier code, plus a status and a text isSee flag.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/*****************存储最新的物流信息****************************/
@Table(name = "expressWuliu")
public class ExpressWuliu implements Serializable{
   
   private int id;
   private String expressNo="";//快递号码 
   private String expressCode="";//快递公司编码
   private String status="";// 物流状态
   private String lastWuliu="";
   private String lastWuliu_time="";
   /**
    * Stored as text that starts as "false", not as a boolean.
    */
   private String isSee="false";
   
   /**
    * Declaring the two-argument constructor removes Java's implicit no-argument one, so this
    * constructor keeps new ExpressWuliu() available.
    */
   public ExpressWuliu() {
   }
   
   /**
    * Sets only expressNo and status; the other fields keep their empty-string defaults, and isSee
    * stays "false".
    */
   public ExpressWuliu(String expressNo, String status) {
      super();
      this.expressNo = expressNo;
      this.status = status;
   }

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

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }
   
   public String getIsSee() {
      return isSee;
   }

   public void setIsSee(String isSee) {
      this.isSee = isSee;
   }

   public String getExpressCode() {
      return expressCode;
   }

   public void setExpressCode(String expressCode) {
      this.expressCode = expressCode;
   }
   
   public String getLastWuliu() {
      return lastWuliu;
   }

   public void setLastWuliu(String lastWuliu) {
      this.lastWuliu = lastWuliu;
   }


   public String getLastWuliu_time() {
      return lastWuliu_time;
   }

   public void setLastWuliu_time(String lastWuliu_time) {
      this.lastWuliu_time = lastWuliu_time;
   }

   
}
