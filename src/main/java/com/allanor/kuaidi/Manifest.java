/*
 * Holds custom permission name strings as constants in the nested permission class, for code that
 * needs these names without typing the literals.
 */
package com.allanor.kuaidi;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Each field's value is the full permission name string used when declaring or checking that
   * permission.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.allanor.kuaidi.permission.C2D_MESSAGE";
    public static final String INCOMING_CALL="com.kernel.INCOMING_CALL";
    public static final String MESSAGE="com.allanor.kuaidi.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.allanor.kuaidi.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE_MSG="com.kernel.RECEIVE_MSG";
    public static final String kuaidi="getui.permission.GetuiService.com.allanor.kuaidi";
  }
}
